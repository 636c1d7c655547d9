package com.wm.util;

/**
 * The XML character classes that names are built from; NCName holds one for its validator.
 */
class CharacterClassChecker
{
}
