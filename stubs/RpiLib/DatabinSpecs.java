/*
 * Replacement of the RpiLib data bin description. The callers only hold a reference to it, so it
 * is empty: the original's bin sizes, gains and flags are left out.
 */
package RpiLib;

public class DatabinSpecs {
}
