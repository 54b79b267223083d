/*
 * Declares OpdsPublication, a class with no properties or methods.
 */
package world.respect.lib.opds.model

class OpdsPublication
