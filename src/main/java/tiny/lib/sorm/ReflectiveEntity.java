/*
 * Reflection-based field metadata and debug text for entity classes. getClassInfo builds one
 * ClassInfo per class and caches it. ClassInfo walks the hierarchy from the topmost entity
 * superclass down, selects fields by annotation, and sorts them into plain, array, reference and
 * reference-array groups. FieldInfo and TypeInfo describe each field and its type and share static
 * caches of maskers and valueOf methods. describe renders an entity and its fields, applying
 * maskers, and keeps a per-thread set of active entities so that cycles between nested entities
 * end.
 */
package tiny.lib.sorm;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.IdentityHashMap;

import app.context.AppContext;
import tiny.lib.log.TinyLogger;
import tiny.lib.misc.utils.StringUtils;
import tiny.lib.sorm.annotations.FieldOptions;
import tiny.lib.sorm.annotations.Key;
import tiny.lib.sorm.annotations.Persist;
import tiny.lib.sorm.annotations.Table;
import tiny.lib.sorm.exception.SormException;

public class ReflectiveEntity {
	/**
	 * Metadata for one field, built once while its ClassInfo is constructed and then reused on
	 * every describe.
	 */
	public static class FieldInfo {
		public final Field field;
		
		public final String name;
		
		public final Class<?> type;
		
		/**
		 * Null unless the field is an array; for int[][] this is int[].
		 */
		public final Class<?> componentType;
		
		/**
		 * True only when the field type is ReflectiveEntity or a subclass; an array of entities is
		 * false here.
		 */
		public final boolean isReference;
		
		public final TypeInfo typeInfo;
		
		/**
		 * If this is an 1-dimensional array, then this specifies if the array component is a reference object.
		 */
		public final boolean componentIsReference;
		
			public final TypeInfo componentTypeInfo;
			
		/**
		 * Does this field is masked?
		 */
		public final boolean isMasked;
		
		/**
		 * Masker for this field
		 */
		public final FieldMasker masker;
		
		/**
		 * The field is made accessible up front so that getValue can read private fields later.
		 */
		public FieldInfo(final Field field) {
			this.field = field;
			this.field.setAccessible(true);
			this.name = field.getName();
			this.type = field.getType();
			String  strType= this.type.getName();
			
			this.typeInfo = new TypeInfo(this.type);
			
			this.isReference = this.typeInfo.isReference;
			this.componentType = this.type.getComponentType();
			
			boolean shouldExport = field.isAnnotationPresent(Persist.class);
			FieldOptions fieldOptions = field.getAnnotation(FieldOptions.class);			
			if(fieldOptions != null && fieldOptions.defaultValue() != null) {
				String s = fieldOptions.defaultValue();
			}
			
			if(fieldOptions != null) {
				this.isMasked = fieldOptions.mask();
				if(this.isMasked) {
					// One masker instance per masker class is shared through the static maskers
					// map. If the class cannot be instantiated, the error is logged and null is
					// cached, so the field stays marked masked but describe prints it unmasked
					// because it checks masker for null.
					Class<? extends FieldMasker> clazz = fieldOptions.masker();
					FieldMasker m = maskers.get(clazz);
					if(m == null) {
						try {
							m = clazz.newInstance();
						} catch (InstantiationException e) {
							TinyLogger.error("Error", e);
						} catch (IllegalAccessException e) {
							TinyLogger.error("Error", e);
						}
						maskers.put(clazz, m);
					}
					this.masker =  m;
				} else {
					this.masker = null;
				}
			} else {
				this.isMasked = false;
				this.masker = null;
			}
			
			// Component info exists only for arrays; componentIsReference is what later sends an
			// entity array to the reference-array group.
			if(this.componentType == null) {
				this.componentTypeInfo = null;
				this.componentIsReference = false;
				
			} else {
				this.componentTypeInfo = new TypeInfo(this.componentType);
				String  strCompType= this.componentType.getName();
				this.componentIsReference = this.componentTypeInfo.isReference;
			}
		}
		
		public Object getValue(final Object parent) throws IllegalAccessException {
			return field.get(parent);
		}
	}
	
	/**
	 * Per-class field layout, grouped by how describe prints each field. Each group lists
	 * superclass fields before subclass fields.
	 */
	public static class ClassInfo {
		/**
		 * Constructor of this class
		 */
		public final Constructor<?> constructor;
		
		public final FieldInfo[] plainFields;
		
		public final FieldInfo[] arrayFields;
		
		public final FieldInfo[] referenceFields;
		
		public final FieldInfo[] referenceArrayFields;
		
		public final String tableName;
		
		/**
		 * The no-arg constructor is looked up among declared constructors first, then public ones;
		 * SormException is thrown when neither lookup succeeds.
		 */
		public ClassInfo(Class<?> cls) {
			Constructor<?> tempConstructor = null;
			try {
				tempConstructor = cls.getDeclaredConstructor();
			} catch (Exception x) {
				try {
					tempConstructor = cls.getConstructor();
				} catch(Exception y) {
					throw new SormException("Can't find " + cls.getName() + "<init>()", y);
				}
			}

			this.constructor = tempConstructor;
			this.constructor.setAccessible(true);
			
			String className = cls.getName();
			java.util.ArrayList<FieldInfo> plain = new java.util.ArrayList<FieldInfo>();
			java.util.ArrayList<FieldInfo> array = new java.util.ArrayList<FieldInfo>();
			java.util.ArrayList<FieldInfo> refers = new java.util.ArrayList<FieldInfo>();
			java.util.ArrayList<FieldInfo> refArray = new java.util.ArrayList<FieldInfo>();
			java.util.ArrayList<FieldInfo> all = new java.util.ArrayList<FieldInfo>();
			
			// The table name must be read before the loop below walks cls up to its superclasses.
			// Without a non-empty @Table value it becomes the simple class name, e.g.
			// "com.app.User" gives "User".
			Table table = cls.getAnnotation(Table.class);
			String tableName = table == null ? null : table.value();
			this.tableName = StringUtils.isEmpty(tableName) ? getSimpleClassName(cls) : tableName;

			java.util.Stack<Class<?>> clsStack = new java.util.Stack<Class<?>>();
			// Walking stops at ReflectiveEntity or Object, so fields of those classes are never
			// included. Popping the stack visits the topmost superclass first.
			while(cls != null && cls != ReflectiveEntity.class && cls != Object.class) {
				clsStack.push(cls);
				cls = cls.getSuperclass();
			}
			
			while(!clsStack.empty()) {
				Class<?> curClass = clsStack.pop();
				table = curClass.getAnnotation(Table.class);
				// Each class in the chain decides persist-all from its own @Table, not the
				// subclass's.
				boolean shouldExportFields = table == null ? false : table.persistAllFields();
				
				Field[] fields = curClass.getDeclaredFields();
				
				for(final Field field : fields) {
					if(shouldExportFields && field.isAnnotationPresent(Key.class)) {
						continue; // @Key fields are skipped when all fields are persisted
					}
					// Without persist-all, a field needs @FieldOptions or @Persist to be included.
					if(!shouldExportFields && !(field.isAnnotationPresent(FieldOptions.class) || field.isAnnotationPresent(Persist.class))) {
						continue;
					}
					// final and static fields are excluded in both modes.
					if(Modifier.isFinal(field.getModifiers()) || Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					FieldInfo fieldInfo = new FieldInfo(field);
					
					// Order matters: entity fields go to references, then entity arrays, then
					// other arrays, including multi-dimensional ones. Everything else is plain.
					// For example, User owner goes to references, User[] to reference arrays,
					// int[] to arrays, and String or an enum to plain.
					if(fieldInfo.isReference) {
						refers.add(fieldInfo);
					} else if(fieldInfo.type.isArray() && fieldInfo.componentIsReference) {
						refArray.add(fieldInfo);
					} else if(fieldInfo.type.isArray()) {
						array.add(fieldInfo);
					} else {
						plain.add(fieldInfo);
					}
				}
			}
			
			// Each array is sized exactly to its list, so toArray fills it in place rather than
			// allocating a new one.
			this.plainFields = new FieldInfo[plain.size()];
			fillArray(plain, plainFields);
			
			this.arrayFields = new FieldInfo[array.size()];
			fillArray(array, arrayFields);
			
			this.referenceFields = new FieldInfo[refers.size()];
			fillArray(refers, referenceFields);
			
			this.referenceArrayFields = new FieldInfo[refArray.size()];
			fillArray(refArray, referenceArrayFields);
		}
		
		private void fillArray(final java.util.ArrayList<FieldInfo> list, final FieldInfo[] array) {
			list.toArray(array);
		}
	}
	
	/**
	 * Only isPrimitive and isReference are kept from the type checks below.
	 */
	public static class TypeInfo {
		/**
		 * Whether this type is a primitive
		 */
		public final boolean isPrimitive;
		
		public final boolean isReference;
		
		public TypeInfo(final Class<?> type) {
			isPrimitive = type.isPrimitive();
			int typeId = 17;
			if(type == byte.class) {
				typeId = 0;
			} else if(type == short.class) {
				typeId = 1;
			} else if(type == int.class) {
				typeId = 2;
			} else if(type == long.class) {
				typeId = 3;
			} else if(type == float.class) {
				typeId = 4;
			} else if(type == double.class) {
				typeId = 5;
			} else if(type == boolean.class) {
				typeId = 6;
			} else if(type.isEnum()) {
				typeId = 14;
				Object[] list = type.getEnumConstants();
			} else if(type.isArray()) {
				typeId = 16;
			}
			
			isReference = ReflectiveEntity.class.isAssignableFrom(type);
			Method valueOf = valueOfMethods.get(type);
			// For non-primitive types the no-arg declared constructor is made accessible when one
			// exists. Types without one, such as arrays and interfaces, are skipped silently.
			if (!isPrimitive) {
				try {
					type.getDeclaredConstructor().setAccessible(true);
				} catch (NoSuchMethodException e) {
				}
			}
		}
	}
	
	/**
	 * Strips the package: "java.lang.String" gives "String", "a.B$C" gives "B$C", and "int" stays
	 * "int". An array class name such as "[I" has no dot and is returned whole.
	 */
	static String getSimpleClassName(final Class<?> cls) {
		final String full = cls.getName();

		if(cls.isPrimitive()) {
			return full;
		}
		final int dot = full.lastIndexOf('.');
		if(dot < 0) {
			return full;
		}

		return full.substring(dot + 1);
	}
	
	
	/**
	 * Caches are filled together in getClassInfo and never evicted.
	 */
	private static HashMap<Class<?>, ClassInfo> itemsByClass = new HashMap<Class<?>, ClassInfo>();
	
	private static HashMap<String, ClassInfo> itemsByClassName = new HashMap<String, ClassInfo>();
	
	/**
	 * Classloader of the application
	 */
	private static ClassLoader classLoader = AppContext.getContext().getClassLoader();
	
	/**
	 * Synchronized so that each class's ClassInfo is built once and both maps stay consistent;
	 * later calls return the cached instance.
	 */
	public static synchronized ClassInfo getClassInfo(final Class<?> cls) {
		ClassInfo info = itemsByClass.get(cls);
		if(info != null) {
			return info;
		}
		
		info = new ClassInfo(cls);
		itemsByClass.put(cls, info);
		itemsByClassName.put(cls.getName(), info);
		return info;
	}
	
	/**
	 * Shared by every FieldInfo, so fields that name the same masker class share one instance.
	 */
	static HashMap<Class<? extends FieldMasker>, FieldMasker> maskers = new HashMap<Class<? extends FieldMasker>, FieldMasker>();
	
	/**
	 * Maps primitive and boxed integer types to the boxed valueOf(String). Floating-point and
	 * boolean types have no entry, so a lookup for them returns null.
	 */
	static HashMap<Class<?>, Method> valueOfMethods = new HashMap<Class<?>, Method>();
	
	static {
		try {
			valueOfMethods.put(byte.class, Byte.class.getMethod("valueOf", String.class));
			valueOfMethods.put(short.class, Short.class.getMethod("valueOf", String.class));
			valueOfMethods.put(int.class, Integer.class.getMethod("valueOf", String.class));
			valueOfMethods.put(long.class, Long.class.getMethod("valueOf", String.class));
			valueOfMethods.put(Byte.class, Byte.class.getMethod("valueOf", String.class));
			valueOfMethods.put(Short.class, Short.class.getMethod("valueOf", String.class));
			valueOfMethods.put(Integer.class, Integer.class.getMethod("valueOf", String.class));
			valueOfMethods.put(Long.class, Long.class.getMethod("valueOf", String.class));
		} catch(NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		for(Method m: valueOfMethods.values()) {
			m.setAccessible(true);
		}
	}
	
	/**
	 * Zero or false for each primitive type, keyed by the primitive class.
	 */
	static HashMap<Class<?>, Object> primitivesDefaultValues;
	static {
		primitivesDefaultValues = new HashMap<Class<?>, Object>();
		primitivesDefaultValues.put(byte.class, (byte) 0);
		primitivesDefaultValues.put(short.class, (short) 0);
		primitivesDefaultValues.put(int.class, (int) 0);
		primitivesDefaultValues.put(long.class, (long) 0);
		primitivesDefaultValues.put(boolean.class, false);
		primitivesDefaultValues.put(double.class, (double) 0);
		primitivesDefaultValues.put(float.class, (float) 0);
	}
	

	protected ReflectiveEntity() {
	}
	
	/**
	 * Entities whose describe() is in progress on the current thread.
	 */
	private static final ThreadLocal<IdentityHashMap<ReflectiveEntity, Boolean>> describing = new ThreadLocal<IdentityHashMap<ReflectiveEntity, Boolean>>() {
		// Each thread starts with its own empty identity set, so concurrent describe calls do not
		// see each other's entries.
		@Override
		protected IdentityHashMap<ReflectiveEntity, Boolean> initialValue() {
			return new IdentityHashMap<ReflectiveEntity, Boolean>();
		}
	};
	
	/**
	 * Returns the short "table@hash" form when e is this entity or is already being described on
	 * this thread. Otherwise it marks this entity active while e is described, and removes the
	 * mark only if this call added it, so an outer frame's mark survives. Example: A.ref=B and
	 * B.ref=A; A.describe marks A and describes B, and B's reference to A then prints "A@<hash>".
	 */
	private String describeNested(final ReflectiveEntity e, final boolean full) {
		final IdentityHashMap<ReflectiveEntity, Boolean> active = describing.get();
		if(e == this || active.containsKey(e)) {
			return e.getOwnClassInfo().tableName + '@' + Integer.toHexString(e.hashCode());
		}
		final boolean added = active.put(this, Boolean.TRUE) == null;
		try {
			return e.describe(full);
		} finally {
			if(added) {
				active.remove(this);
			}
		}
	}
	
	@Override
	public String toString() {
		return describe(false);
	}
	
	protected ClassInfo getOwnClassInfo() {
		return getClassInfo(getClass());
	}
	
	/**
	 * Produces "Table@hash {name:value, ...}", or just "Table@hash" when the class has no selected
	 * fields. Arrays list their elements only when full is true. For an int[] scores of {1,2},
	 * non-full gives "scores:[int" followed by "], ", null gives "scores:[int (null)], ", and full
	 * gives "scores:[int@<hash> cnt=2 1, 2], ".
	 */
	public String describe(final boolean full) {
		StringBuilder sb = new StringBuilder();
		final ClassInfo info = getOwnClassInfo();
		sb.append(info.tableName).append('@').append(Integer.toHexString(hashCode()));
		
		final boolean describeVars = info.plainFields.length > 0 || info.arrayFields.length > 0 || info.referenceFields.length > 0 || info.referenceArrayFields.length > 0;
		if(!describeVars) {
			return sb.toString();
		}
		
		sb.append(" {");
		try {
			Object val = 0;
			Object obj = null;
			for(final FieldInfo fi : info.plainFields) {
				// Masked plain fields hand the raw value to the masker, while array elements below
				// pass val.toString().
				if(fi.isMasked && fi.masker != null) {
					sb.append(String.format("%s:%s, ", fi.name, fi.masker.mask(fi.getValue(this))));
				} else {
					sb.append(String.format("%s:%s, ", fi.name, fi.getValue(this)));
				}
			}
			
			for(final FieldInfo fi : info.arrayFields) {
				obj = fi.getValue(this);
				sb.append(String.format("%s:[%s", fi.name, getSimpleClassName(fi.componentType)));
				
				if(obj != null && full) {
					sb.append('@').append(Integer.toHexString(obj.hashCode()));
					int len = Array.getLength(obj);
					sb.append(" cnt=").append(len).append(" ");
					for(int i = 0; i < len; i++) {
						if(i > 0) {
							sb.append(", ");
						}
						val = Array.get(obj, i);
						
						if(fi.isMasked && fi.masker != null) {
							sb.append(val == null ? "(null)" : fi.masker.mask(val.toString()));
						} else {
							sb.append(val == null ? "(null)" : val.toString());
						}
					}
					sb.append("], ");
				} else {
					if(obj == null) {
						sb.append(" (null)");
					}
					sb.append("], ");
				}
			}
			
			// Nested entities go through describeNested so that a cycle prints the short form
			// instead of recursing.
			for(final FieldInfo fi : info.referenceFields) {
				obj = (ReflectiveEntity)fi.getValue(this);
				sb.append(String.format("%s:%s, ", fi.name,(obj == null) ? "(null)" : describeNested((ReflectiveEntity)obj, full)));
			}
			
			for(final FieldInfo fi : info.referenceArrayFields) {
				obj = fi.getValue(this);
				sb.append(String.format("%s:[%s", fi.name, getSimpleClassName(fi.componentType)));
				
				if(obj != null && full) {
					sb.append('@').append(Integer.toHexString(obj.hashCode()));
					int len = Array.getLength(obj);
					sb.append(" cnt=").append(len).append(" ");
					for(int i = 0; i < len; i++) {
						if(i > 0) {
							sb.append(", ");
						}
						ReflectiveEntity item = (ReflectiveEntity)Array.get(obj, i);
						sb.append(item == null ? "(null)" : describeNested(item, full));
					}
					sb.append("], ");
				} else {
					if(obj == null) {
						sb.append(" (null)");
					}
					sb.append("], ");
				}
			}
		} catch(Exception x) {
			x.printStackTrace();
		}
		// Removes the trailing ", " left after the last field before the closing brace.
		sb.delete(sb.length() - 2, sb.length()).append("}");
		
		return sb.toString();
	}
	
}
