/*
 * Base for services, handing each subclass the shared BaseDao by field injection.
 */
package ths.jdp.core.service.base;

import org.springframework.beans.factory.annotation.Autowired;

import ths.jdp.core.dao.base.BaseDao;

public abstract class BaseService {
	@Autowired
	protected BaseDao dao;
}
