/*
 * A static path string that any class in the package can read or set.
 */
package atc.alcopro.android;

public class JFileDialog
{
    static String RESULT_PATH;
}
