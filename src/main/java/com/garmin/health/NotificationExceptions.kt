package com.garmin.health

/** A notification request could not be read. */
class AttributeParseException(message: String, cause: Throwable) : Exception(message, cause)

/** A notification request came with another command than expected. */
class UnexpectedIdException(val id: Byte) : Exception("Unexpected command $id")

/** A notification request asked for no attribute. */
class EmptyAttributesException(message: String) : Exception(message)
