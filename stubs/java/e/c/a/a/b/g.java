/*
 * Smallest form of a type that the first commit's partial copy of Fuel (e/c/a/a) names under a
 * shortened name: Fuel's Deserializable (a = deserialize(Response)). Only the members that copy
 * uses; the app itself uses the real Fuel 2.3.1.
 */
package e.c.a.a.b;

public interface g<T> {
    T a(e0 response);
}
