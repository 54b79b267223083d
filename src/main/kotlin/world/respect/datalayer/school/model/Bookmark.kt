/*
 * Declares Bookmark, a class with no properties or methods.
 */
package world.respect.datalayer.school.model

class Bookmark
