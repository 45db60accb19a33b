package daltara.max.apiadapter.models.layers

/**
 * Who may see a layer. The app reads none of it.
 */
class Permission
