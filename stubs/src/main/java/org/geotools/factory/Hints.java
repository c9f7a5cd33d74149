/* Stand-in for GeoTools' org.geotools.factory.Hints: factory hints (none are used). */
package org.geotools.factory;

/**
 * Holds nothing; GeoTools' Hints is a map of keys.
 */
public class Hints {
}
