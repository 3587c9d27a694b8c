/*
 * Loads book metadata and the cache for a given selection; either call may throw.
 */
package ev.domain;

import ev.domain.indexing.Selection;
import ev.domain.meta.MetaData;
import ev.domain.storage.Cache;

public interface BookLoader {
	public MetaData loadMetaData() throws Exception;
	public Cache loadCache(Selection current) throws Exception;
}
