package com.daltalix.help;

/**
 * Has no members and is package-private, so it cannot be seen outside com.daltalix.help.
 */
class Placeholder {
}
