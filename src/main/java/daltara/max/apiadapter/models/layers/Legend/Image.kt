package daltara.max.apiadapter.models.layers.Legend

/**
 * The legend picture of a layer. The app reads none of it.
 */
class Image
