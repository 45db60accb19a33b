package daltara.max.apiadapter.models.layers.Legend

/**
 * One labelled entry of a layer legend. The app reads none of it.
 */
class tags
