package com.daltalix.fetalheart;

public final class R {
}
