/*
 * Entity base that adds a row id to ReflectiveEntity, plus static maps keyed by class and by
 * cursor and a global notify switch. _id starts at -1, which differs from ID_NONE (0); the three
 * notifier mappers are empty anonymous subclasses.
 */
package tiny.lib.sorm;

import android.database.Cursor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import tiny.lib.sorm.mapping.Mapper;

public class PersistentDbObject extends ReflectiveEntity {
	public static final String ID = "_id";
	public static final int ID_NONE = 0;

	private static Map<Class<?>, Object> OBSERVERS = Collections.synchronizedMap(new HashMap<Class<?>, Object>());
	private static WeakHashMap<Cursor, Object> cursorsMap = new WeakHashMap<Cursor, Object>();
	private static HashMap<Class<?>, String> tableNames = new HashMap<Class<?>, String>();
	
	private static boolean mNotifyDisabled = false;

	public int _id = -1;

	private Mapper<Object> UPDATE_NOTIFIER = new Mapper<Object>() {
	};

	private Mapper<Object> DELETE_NOTIFIER = new Mapper<Object>() {
	};

	private Mapper<Object> INSERT_NOTIFIER = new Mapper<Object>() {
	};
}
