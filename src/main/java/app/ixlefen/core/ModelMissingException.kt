package app.ixlefen.core

/** No speech model is installed for [language]. */
class ModelMissingException(val language: SpeechLanguage) : Exception("No speech model for ${language.name}")
