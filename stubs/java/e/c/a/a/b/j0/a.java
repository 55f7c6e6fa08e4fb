/*
 * Smallest form of a type that the first commit's partial copy of Fuel (e/c/a/a) names under a
 * shortened name: Fuel's requests.CancellableRequest (named as a type only). Only the members that
 * copy uses; the app itself uses the real Fuel 2.3.1.
 */
package e.c.a.a.b.j0;

public class a {
}
