/*
 * Declares an empty final class with no members, so it cannot be subclassed.
 */
package com.lf.battman.resource;

public final class ResourceLocator
{

} // ResourceLocator
