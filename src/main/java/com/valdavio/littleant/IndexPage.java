/*
 * Declares an empty interface with no methods.
 */
package com.valdavio.littleant;

public interface IndexPage {
}
