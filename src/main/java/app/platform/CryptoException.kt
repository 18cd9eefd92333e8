package app.platform

// Thrown for inputs above the 32 MiB cap; CryptoTask replies UNSUPPORTED for it.
class CryptoException : RuntimeException()
