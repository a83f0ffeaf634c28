/*
 * Runs MyBatis statements by their full namespaced id through the injected SqlSessionTemplate,
 * taking the parameter first and the statement id second. The paged list hands the query to
 * PageHelper and copies the total and rows back into the caller's Paging.
 */
package ths.jdp.core.dao.base;

import java.util.List;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

/**
 * 按语句全名执行 MyBatis 语句
 */
@Repository
public class BaseDao {
	@Autowired
	private SqlSessionTemplate sqlSession;

	public <T> T get(Object param, String statement) {
		return sqlSession.selectOne(statement, param);
	}

	public <T> List<T> list(Object param, String statement) {
		return sqlSession.selectList(statement, param);
	}

	public <T> Paging<T> list(Paging<T> page, Object param, String statement) {
		// startPage must come directly before selectList, because PageHelper applies to the next
		// query on this thread and fills the returned Page; the list that selectList returns is
		// not needed.
		Page<T> result = PageHelper.startPage(page.getPageNum(), page.getPageSize(), page.getOrderBy());
		sqlSession.selectList(statement, param);
		page.setTotal(result.getTotal());
		page.setList(result.getResult());
		return page;
	}

	public int insert(Object param, String statement) {
		return sqlSession.insert(statement, param);
	}

	public int delete(Object param, String statement) {
		return sqlSession.delete(statement, param);
	}

	/**
	 * Here the statement id comes first. One insert runs per element and the affected counts are
	 * summed, so an empty list gives 0.
	 */
	public int batchInsert(String statement, List<?> list) {
		int rnum = 0;
		for (Object param : list) {
			rnum += sqlSession.insert(statement, param);
		}
		return rnum;
	}
}
