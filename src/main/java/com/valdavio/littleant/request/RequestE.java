/*
 * Empty interface carrying `ObjectRequest`'s entity and response type parameters.
 */
package com.valdavio.littleant.request;

public interface RequestE<E, T extends QXResponse<?>> {

}
