/*
 * One serializable page of results with its items, page number, page size and total count.
 */
package com.veldevan.mzoneformanager.entities;

import java.io.Serializable;

public class EntityList<T> implements Serializable {

	private static final long serialVersionUID = 1L;

    public T[] Items;
	public int Page;
	public int PageSize;
	public boolean HasMoreResults;
	public int TotalResults;
}
