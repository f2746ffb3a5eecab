package com.ebay.tools.common.util.ui;

import java.util.List;

/**
 * What a UI needs to render a form: a title, the editable fields, a required-fields check and a
 * store for per-field defaults.
 */
public interface UIQuery {
	static public interface UIField<FieldType> {
		/**
		 * Same value as the sizeHint() of IUIFieldAttributes.DEFAULT.
		 */
		public static final int UNKNOWN_SIZE = -1;

		public UIFields.IUIFieldAttributes getFieldAttributes();
		public List<FieldType> getFieldChoices();
		public String getFieldName();
		public Class<FieldType> getFieldType();
		public FieldType getFieldValue();
		/**
		 * Sets specified target field population value for the associated UI
		 * field.
		 *
		 * @param fieldValue
		 *            - (Type Converted) value to be applied to the UI field
		 * @return - Returns a list of field types that may also be different as
		 *         a result of the setting of this field value (e.g. dependent
		 *         drop-down lists) If a non-null list is returned, the UI
		 *         should reload it's UI for all UI field elements (the
		 *         getFieldValue()) as a result of this method call if that UI
		 *         field is also dependent.
		 */
		List<String> setFieldValue(FieldType fieldValue);
	}
	/**
	 * Works only on String-typed fields, which matches the type returned by getFields().
	 */
	static public interface IFieldValueDefaultStore {
		public void load(UIField<String> field);
		public void save(UIField<String> field);
	}
	String getActivityLabel();
	boolean allRequiredFieldsValid();
	public List<UIField<String>> getFields();
	IFieldValueDefaultStore getFieldValueDefaultStore();
}
