package x2

// Holds the consumer that PreferencesFileProvider mode 1 hands an update to.
class b_2(val c: Any?)
