/*
 * Package-private class with no members and no uses in this code.
 */
package com.daltalix.fetalheart.line;

class Placeholder {
}
