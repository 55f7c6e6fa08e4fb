/*
 * Smallest form of a type that the first commit's partial copy of Fuel (e/c/a/a) names under a
 * shortened name: the Result library's Result<V, E> (com.github.kittinunf.result; named as a type
 * only). Only the members that copy uses; the app itself uses the real Fuel 2.3.1.
 */
package e.c.a.b;

public class a<V, E extends Exception> {
}
