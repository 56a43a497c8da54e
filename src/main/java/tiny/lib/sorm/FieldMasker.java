/*
 * Turns a field value into the text shown in place of it.
 */
package tiny.lib.sorm;

/**
 * 用来定义字段的值以掩码输出，用来保护敏感信息在log里泄露
 */
public interface FieldMasker {
	String mask(Object o);
}
