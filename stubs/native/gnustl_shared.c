/*
 * Stand-in for the player SDK's native library libgnustl_shared (the C++ runtime its other
 * libraries link against; not in the tree). The stand-ins are plain C, so it holds nothing; the
 * SDK only loads it first.
 */
