/*
 * Holds one page request and its result. pageNum and pageSize start at 1 and 10, orderBy goes
 * unchanged to PageHelper in BaseDao, and total and list are set after the query, total being the
 * full row count rather than the page's.
 */
package ths.jdp.core.dao.base;

import java.util.List;

/**
 * 分页信息：请求参数 pageNum、pageSize、orderBy 绑定，查询后带回 total 与 list
 */
public class Paging<T> {
	private int pageNum = 1;
	private int pageSize = 10;
	private String orderBy;
	private long total;
	private List<T> list;

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
