package app.platform

// Thrown for plaintexts above the 32 MiB cap; CryptoTask replies UNSUPPORTED for it.
class CryptoException : RuntimeException()
