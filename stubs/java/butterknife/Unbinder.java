// Stand-in for ButterKnife 8's Unbinder: what ButterKnife.bind returns; the generated
// Target_ViewBinding classes implement it.
package butterknife;

/**
 * Lacks the EMPTY constant of ButterKnife's Unbinder.
 */
public interface Unbinder {
    void unbind();
}
