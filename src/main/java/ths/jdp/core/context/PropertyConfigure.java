/*
 * Reads property files through Spring's placeholder configurer and also keeps a static copy, so
 * code outside the bean graph can read settings by key. The copy is filled once the configurer
 * runs, and until then getProperty returns null.
 */
package ths.jdp.core.context;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * 加载配置文件，并保留一份供静态读取；同名系统属性优先
 */
public class PropertyConfigure extends PropertyPlaceholderConfigurer {

	/**
	 * Static and mutable, shared by every caller; getCtxPropertiesMap returns this same map, so a
	 * put through it changes what getProperty returns afterwards.
	 */
	private static final Map<String, Object> ctxPropertiesMap = new HashMap<String, Object>();

	@Override
	protected void processProperties(ConfigurableListableBeanFactory beanFactory, Properties props) throws BeansException {
		super.processProperties(beanFactory, props);
		for (String key : props.stringPropertyNames()) {
			// For each key, a JVM system property of the same name wins over the file value.
			// Example: file a=1 with -Da=2 stores "2".
			ctxPropertiesMap.put(key, System.getProperty(key, props.getProperty(key)));
		}
	}

	public static Map<String, Object> getCtxPropertiesMap() {
		return ctxPropertiesMap;
	}

	public static Object getProperty(String name) {
		return ctxPropertiesMap.get(name);
	}
}
