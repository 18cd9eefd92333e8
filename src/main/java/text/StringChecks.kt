package text

object StringChecks {
    @JvmStatic
    fun isBlank(value: String): Boolean = value.all { it.isWhitespace() }
}
