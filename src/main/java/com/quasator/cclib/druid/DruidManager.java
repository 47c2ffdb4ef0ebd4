/*
 * Loads a classpath properties file, splits its keys into one property set per data source, starts
 * a Druid pool for each and registers it by alias in a static map. A source whose name ends in
 * _bak becomes the backup for the alias without that suffix, and any other becomes the normal
 * source. init must run before getProvider, which only reads the map.
 */
package com.quasator.cclib.druid;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidDataSourceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DruidManager {
	private static final String DEFAULT_CONFIG_NAME = "druid.properties";
	private static final String KEY_PREFIX = "jdbc";
	private static final String BACKUP_SUFFIX = "_bak";
	private static final String NAME_KEY = "name";
	/**
	 * Shared by all calls, so a repeated init adds to the map and overwrites any slot already
	 * filled for the same alias.
	 */
	private static Map<String, DruidProvider> providerMap = new HashMap<String, DruidProvider>();

	public static void init() throws DruidException {
		init(null);
	}

	public static void init(String configName) throws DruidException {
		if (configName == null || configName.trim().isEmpty()) {
			configName = DEFAULT_CONFIG_NAME;
		}

		// read properties
		InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(configName);
		if (stream == null) {
			throw new DruidException(String.format("Can not get stream from config file named %s.", configName));
		}
		Properties properties = new Properties();
		try (InputStream in = stream) {
			properties.load(in);
		} catch (IOException e) {
			throw new DruidException(e);
		}

		// build properties
		Map<String, Properties> sourcePropertyMap = new HashMap<>();
		// Each key must start with jdbc (checked case-insensitively) and contain a dot. The part
		// before the first dot is the group, so jdbc1.url and jdbc1.name go to group jdbc1 as url
		// and name.
		for (String propertyName : properties.stringPropertyNames()) {
			if (!propertyName.toLowerCase().startsWith(KEY_PREFIX)) {
				throw new DruidException(String.format("Property name %s must start with %s .", propertyName, KEY_PREFIX));
			}

			int keyStart = propertyName.indexOf(".");
			if (keyStart == -1) {
				throw new DruidException(String.format("Property name %s must be of the format like %s*.* .", propertyName, KEY_PREFIX));
			}

			String tag = propertyName.substring(0, keyStart);
			String key = propertyName.substring(keyStart + 1);
			if (!sourcePropertyMap.containsKey(tag)) {
				sourcePropertyMap.put(tag, new Properties());
			}

			sourcePropertyMap.get(tag).put(key, properties.getProperty(propertyName));
		}

		// init all data sources
		for (Properties sourceProperties : sourcePropertyMap.values()) {
			if (!sourceProperties.containsKey(NAME_KEY)) {
				throw new DruidException(String.format("Properties must have a key named %s .", NAME_KEY));
			}

			String name = sourceProperties.getProperty(NAME_KEY);

			DruidDataSource source;
			try {
				// Any failure stops init here, and pools registered earlier in the loop stay in
				// the map.
				source = (DruidDataSource) DruidDataSourceFactory.createDataSource(sourceProperties);
				source.setName(name);
				source.init();
			} catch (Exception e) {
				throw new DruidException(e);
			}

			// For example, name main_bak gives alias main and fills the backup slot, while main
			// fills the normal slot of the same provider.
			String alias = name;
			if (name.endsWith(BACKUP_SUFFIX)) {
				alias = name.substring(0, name.length() - BACKUP_SUFFIX.length());
			}
			if (!providerMap.containsKey(alias)) {
				providerMap.put(alias, new DruidProvider());
			}
			DruidProvider provider = providerMap.get(alias);
			if (name.endsWith(BACKUP_SUFFIX)) {
				provider.setBackupSource(source);
			} else {
				provider.setNormalSource(source);
			}
		}
	}

	public static DruidProvider getProvider(String alias) throws DruidException{
		// The lookup is exact, so aliases are case-sensitive.
		if(alias==null || alias.trim().isEmpty() || !providerMap.containsKey(alias)){
			throw new DruidException(String.format("No provider found by special alias: %s.", alias));
		}
		
		return providerMap.get(alias);
	}
}
