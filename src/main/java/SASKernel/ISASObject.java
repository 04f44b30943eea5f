/*
 * Declares an empty marker type that the kernel class implements.
 */
package SASKernel;

public interface ISASObject {
}
