/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.intel.context.service;

class Accessor$1 {
}
