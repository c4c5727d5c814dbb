/*
 * Empty base type that every reply class bound to a NetEngine must extend.
 */
package it.ixdevex.muam.network;

public class BaseReply {
}
