/*
 * Stand-in for libsubstrate.so, a prebuilt hooking library that can't be had here: an empty
 * library that only loads, so that Speed's load order stays as it is.
 */
