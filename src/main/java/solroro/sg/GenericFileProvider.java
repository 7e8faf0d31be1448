/*
 * Subclasses FileProvider without adding behaviour of its own.
 */
package solroro.sg;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
