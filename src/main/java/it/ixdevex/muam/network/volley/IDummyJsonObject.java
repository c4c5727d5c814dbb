package it.ixdevex.muam.network.volley;

/**
 * Marks a reply whose JSON is not an object of its own (a bare map, a list or a value): the body
 * is read wrapped as the value of a "dummy" key.
 */
public interface IDummyJsonObject {
}
