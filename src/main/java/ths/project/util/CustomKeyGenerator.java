/*
 * Builds cache keys from the target's runtime class, the method name and Arrays.deepToString of
 * the arguments. Example: com.x.S.find[1, [a, b]].
 */
package ths.project.util;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.springframework.cache.interceptor.KeyGenerator;

/**
 * 缓存键：类、方法与参数
 */
public class CustomKeyGenerator implements KeyGenerator {

	@Override
	public Object generate(Object target, Method method, Object... params) {
		return target.getClass().getName() + "." + method.getName() + Arrays.deepToString(params);
	}
}
