// Stand-in of the Bukkit server API (stubs/): settings in nested sections under dotted paths, written as
// YAML by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	protected Map<String, Object> root = new LinkedHashMap<String, Object>();
	private FileConfiguration defaults = null;
	private boolean copyDefaults = false;

	// The options are kept on the configuration itself
	public FileConfiguration options() {
		return this;
	}

	public void copyDefaults(boolean copyDefaults) {
		this.copyDefaults = copyDefaults;
	}

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	// The value at the path, else the defaults' value
	@SuppressWarnings("unchecked")
	public Object get(String path) {
		Object value = root;
		for(String key : path.split("\\.")) value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	/**
	 * A value found only in the defaults counts as set here; Bukkit's isSet counts it only when
	 * copyDefaults is on.
	 */
	public boolean isSet(String path) {
		return get(path) != null;
	}

	public boolean isString(String path) {
		return get(path) instanceof String;
	}

	public boolean isInt(String path) {
		return get(path) instanceof Integer;
	}

	public boolean isBoolean(String path) {
		return get(path) instanceof Boolean;
	}

	/**
	 * A value that is not a Boolean gives false here, where Bukkit returns the defaults' Boolean,
	 * so enabled: 'yes' reads false instead of the default.
	 */
	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public String getString(String path) {
		return getString(path, null);
	}

	// Any value as text
	public String getString(String path, String def) {
		Object value = get(path);
		return value == null ? def : value.toString();
	}

	public int getInt(String path) {
		return getInt(path, 0);
	}

	public int getInt(String path, int def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	// Makes the sections on the way
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for(int i = 0; i < keys.length - 1; i++) {
			if(!(section.get(keys[i]) instanceof Map)) section.put(keys[i], new LinkedHashMap<String, Object>());
			section = (Map<String, Object>) section.get(keys[i]);
		}
		section.put(keys[keys.length - 1], value);
	}

	// With copyDefaults, every default the file lacks is written too
	public void save(File file) throws IOException {
		if(copyDefaults && defaults != null) copy(defaults.root, root);
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer out = new FileWriter(file)) {
			new Yaml(options).dump(root, out);
		}
	}

	@SuppressWarnings("unchecked")
	private static void copy(Map<String, Object> from, Map<String, Object> into) {
		for(Map.Entry<String, Object> e : from.entrySet()) {
			into.putIfAbsent(e.getKey(), e.getValue() instanceof Map ? new LinkedHashMap<String, Object>() : e.getValue());
			if(e.getValue() instanceof Map && into.get(e.getKey()) instanceof Map)
				copy((Map<String, Object>) e.getValue(), (Map<String, Object>) into.get(e.getKey()));
		}
	}
}
