/*
 * Exposes the public, non-static String fields of an arbitrary object as named UI fields that are
 * read and written by reflection. The constructor scans the target's public fields once. String
 * fields become specs keyed by name, and String[] fields become choice-option specs that supply
 * allowed values for the String field named as their driver. Reads, map transfers, rendering and
 * required-value checks all walk the name-to-spec map. Writes go through setField, which stores
 * the value, runs the optional Validator and the overridable change event, and restores the old
 * value if either refuses.
 */
package com.ebay.tools.common.util.ui;

import static com.ebay.tools.util.Util.convertList;
import static com.ebay.tools.util.Util.copyList;
import static com.ebay.tools.util.Util.iaxIfNull;
import static com.ebay.tools.util.Util.isEmpty;
import static com.ebay.tools.util.Util.throwInstantiatingUtilityClassException;

import com.ebay.tools.common.util.ui.UIQuery.IFieldValueDefaultStore;
import com.ebay.tools.common.util.ui.UIQuery.UIField;
import com.ebay.tools.common.util.ui.UIFields.BaseUIFieldAttributes;
import com.ebay.tools.common.util.ui.UIFields.FieldUI;
import com.ebay.tools.common.util.ui.UIFields.IUIFieldAttributes;
import com.ebay.tools.common.util.ui.UIFields.UIFieldAttributes;
import com.ebay.tools.util.Message;
import com.ebay.tools.util.Util;
import com.ebay.tools.util.Util.Visitor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringFieldInterface<OwningType> {
	/**
	 * Being null, this makes fieldValues and writeValues omit fields with no value, while toString
	 * prints the literal text null for them.
	 */
	final static public String VALUE_FOR_NULL_FIELD = null;

	/**
	 * Builds a throwaway view with no validator and no default store, copies its non-null String
	 * fields into a HashMap and returns the map's text, so entry order follows HashMap iteration
	 * rather than declaration order.
	 */
	public static String renderToString(final Object input) {
		if (input==null) {
			return "null";
		}
		final StringFieldInterface<?> me = new StringFieldInterface<>(input, /*fieldValueDefaultStore:*/null);
		final HashMap<Object,Object> map = new HashMap<>();
		me.writeValues(map);
		return map.toString();
	}
	
	final protected OwningType targetInstance;
	/**
	 * String[] fields found at construction; findChoiceOptionField searches them linearly, and the
	 * list cannot change after the constructor wraps it.
	 */
	final private List<ReflectiveUIField<String>> choiceOptionFields;
	final private IFieldValueDefaultStore fieldValueDefaultStore; 
	
	/**
	 * Keyed by each spec's fieldName; if two specs share a name, the one scanned later replaces
	 * the earlier, and iteration order is unspecified.
	 */
	final private Map<String,ReflectiveUIField<String>> fieldNameToSpec;

	/**
	 * May be null, in which case validated accepts every change.
	 */
	private final Validator<OwningType> validator;

	/**
	 * Created lazily by getQueryView and reused afterwards.
	 */
	private UIQueryView uiQuery;
	
	/**
	 * Maps specs to their names for allFieldNames and requiredFieldNames.
	 */
	final private Util.Adapter<ReflectiveUIField<String>,String> fieldToName = new Util.Adapter<ReflectiveUIField<String>,String>(){
		@Override
		public String adapt(final ReflectiveUIField<String> input) {
			return fieldName(input);
		}};
		
	public StringFieldInterface(final OwningType targetInstance, final IFieldValueDefaultStore fieldValueDefaultStore) {
		this(targetInstance, null, fieldValueDefaultStore);
	}
			
	public StringFieldInterface(
			final OwningType targetInstance, 
			final Validator<OwningType> validator, 
			final IFieldValueDefaultStore fieldValueDefaultStore) {
		
		this.validator = validator;
		
		// targetInstance must be assigned before createFieldSpecs runs, because getInstanceFields
		// reads the field, not the argument. Overrides of getInstanceFields, isInterfaceField and
		// canBeChoiceOptionField therefore run inside this constructor, before any subclass field
		// initializers.
		iaxIfNull(targetInstance,"targetInstance");
		this.targetInstance = targetInstance;
		
		final FieldSpecInit specs = createFieldSpecs(targetInstance);
		// Wrapped unmodifiable, so the set of exposed fields is fixed once construction ends.
		this.fieldNameToSpec = Collections.unmodifiableMap(specs.fieldNameToSpec);
		this.choiceOptionFields = Collections.unmodifiableList(specs.choiceOptionFields);
		
		this.fieldValueDefaultStore = fieldValueDefaultStore;
	}
	
	final public ArrayList<String> allFieldNames() {
		return convertList(listFields(null),fieldToName);
	}
    
	final public ArrayList<String> requiredFieldNames() {
		final Visitor<ReflectiveUIField<String>> selector = new Visitor<ReflectiveUIField<String>>() {@Override public boolean accept(final ReflectiveUIField<String> input) {
			return input.getFieldAttributes().isRequiredField();
		}};
		return convertList(listFields(selector),fieldToName);
	}

	/**
	 * Every name is taken from allFieldNames, and removeAll then drops every name that also
	 * appears in the required list.
	 */
	final public List<String> optionalFieldNames() {
		final ArrayList<String> result = allFieldNames();
		result.removeAll(requiredFieldNames());
		return result;
	}

	/**
	 * Scans the interface fields for those whose driverField attribute equals this field's name.
	 * For example, if a state field names country as its driver, drivenFields(countryField)
	 * returns [state]. A null name yields an empty list. Choice-option String[] fields are not
	 * scanned.
	 */
	public <T> List<String> drivenFields(final ReflectiveUIField<T> field) {
		final ArrayList<String> result = new ArrayList<String>();
		final String name = fieldName(field);
		if (name!=null) {
			final Visitor<ReflectiveUIField<String>> visitor = new Visitor<ReflectiveUIField<String>>() {@Override public boolean accept(final ReflectiveUIField<String> input) {
				final String driver = input.getFieldAttributes().driverField();
				if (name.equals(driver)) {
					result.add(input.fieldName);
				}
				return true;
			}};
			visitInterfaceFields(null, visitor);
		}
		return result;
	}

	/*The field choices for the specified field name.*/
	@Deprecated
	final public ArrayList<String> fieldChoices(final String fieldName) {
		return fieldChoices(nameToField(fieldName));
	}

	/*Map of the field names to their string values; fields whose value is null are left out.*/
	public Map<String,String> fieldValues() {
		final HashMap<String,String> result = new HashMap<String,String>();
		final Visitor<ReflectiveUIField<String>> visitor = new Visitor<ReflectiveUIField<String>>() {@Override public boolean accept(final ReflectiveUIField<String> field) {
			final String name = fieldName(field);
			if (name!=null) {
				final String value = getFieldValueAsString(field);
				if (value!=null) {
					result.put(name, value);
				}
			}
			return true;};};
		visitInterfaceFields(null, visitor);
		return result;
	}
	
	/*Get the meta data for the specified field name*/
	public ReflectiveUIField<String> getField(final String name) {
		return name==null? null: fieldNameToSpec.get(name);
	}

	/*Get field value for the specified field as a string value*/
	public String getFieldValueAsString(final Field field) {
		// Unreadable fields and null values both come back as null; non-String values are turned
		// into text with toString.
		return  stringConversion(getFieldValue(field));
	}
	
	/**
	 * The activity label is captured when the view is first created.
	 */
	final public UIQuery getQueryView() {
		if (uiQuery==null) {
			uiQuery = this.new UIQueryView(this.getActivityLabel());
		}
		return uiQuery;
	}
	
	/*The client-specified object whose fields are being viewed through this type*/
	final public OwningType getTargetInstance() {
		return targetInstance;
	}
	

	/**
	 * visitInterfaceFields stops at the first false, so this returns false at the first required
	 * field whose string value isEmpty reports, and true when no field is required.
	 */
	public boolean haveRequiredValues() {
		final Visitor<ReflectiveUIField<String>> visitor = new Visitor<ReflectiveUIField<String>>() {@Override public boolean accept(final ReflectiveUIField<String> field) {
			if (field.getFieldAttributes().isRequiredField()) {
				final String value = getFieldValueAsString(field);
				if (isEmpty(value)) {
					return false;
				}
			}
			return true;};};
		return visitInterfaceFields(null, visitor);
	}

	/*Set the string values contained in the map onto the fields with the corresponding names. A null value for a field name causes no action*/
	public void readStringValues(final Map<String,String> map) {
		if (map==null) return;
		// Each field is written through setField, so the validator and change event run per field,
		// and a rejected field does not undo fields written before it.
		for (final ReflectiveUIField<String> field : getFields(String.class)) {
			final String fieldName = fieldName(field);
			if (fieldName == null) continue;
			final String stringValue = map.get(fieldName);
			if (stringValue==null) {
				continue;
			}
			setField(field.field, stringValue);
		}
	}

	/*Set the values contained in the map onto the fields with the corresponding names. A null value for a field name causes that field to be set to null.*/
	public void readValues(final Map<? extends Object, ? extends Object> map) {
		if (map==null) return;
		for (final ReflectiveUIField<String> field : getFields(String.class)) {
			final String fieldName = fieldName(field);
			if (fieldName == null) continue;
			final Object value = map.get(fieldName);
			final String stringValue = stringConversion(value);
			setField(field.field, stringValue);
		}
	}

	/**
	 * Returns true only when the value actually changed. It returns false for a null field, for a
	 * value equal to the current one (in which case neither the validator nor the event runs), for
	 * a final or unwritable field, and when the validator or event refuses the change.
	 */
	public <FieldType> boolean setField(final TypedField<FieldType, OwningType> field, final FieldType newValue) {
		if (field==null) return false;

		final FieldType oldValue = getField(field);

		if (Util.Equals.equals(oldValue,newValue)) {
			return false;
		}
		// Stores the new value before the validator runs, because the validator is handed the
		// target instance and reads its current state. A false from the validator or from the
		// event puts oldValue back. The event is not raised when the write or the validation
		// fails.
		if (!ReflectUtils.setField(field.field, targetInstance, newValue)) {
			return false;
		}
		if (!validated(field,oldValue,newValue) || !fieldValueSetEvent(field,oldValue,newValue)) {
			ReflectUtils.setField(field.field, targetInstance, oldValue);
			return false;
		}
		return true;
	}

	/*The field-name/string-value pairs of this object*/
	@Override
	public String toString() {
		// Emits one name=value line per field, in the map's iteration order.
		final StringBuilder sb = new StringBuilder();
		final Visitor<ReflectiveUIField<String>> visitor = new Visitor<ReflectiveUIField<String>>() {@Override public boolean accept(final ReflectiveUIField<String> field) {
			final String name = fieldName(field);
			if (name!=null) {
				String value = getFieldValueAsString(field);
				if (value==null) {
					value="null";
				}
				sb.append(name);
				sb.append("=");
				sb.append(value);
				sb.append("\n");
			}
			return true;
		};};
		visitInterfaceFields(null, visitor);
		return sb.toString();
	}

	/*Writes all the non-null field values to the map as 'objects'; fields whose value is null are left out*/
	public void writeValues(final Map<Object, Object> map) {
		if (map==null) return;
		for (final ReflectiveUIField<String> field : getFields(String.class)) {
			final String fieldName = fieldName(field);
			if (fieldName == null) {
				continue;
			}
			// Reads through ReflectUtils.getField, which yields null when reflective access fails,
			// so such fields are skipped just like null ones.
			final String value = this.getField(field.field);
			if (value!=null) {
				map.put(fieldName, value);
			}
		}
	}

	/*Whether the field is a public, non-static String[] field that can hold choice options.*/
	protected <T extends Annotation> boolean canBeChoiceOptionField(final Field field) {
		if (field==null || !Util.isPublic(field) || Util.isStatic(field)) {
			return false;
		}
		return String[].class == field.getType();
	}

	/*Dynamic field choices field that are not declared*/
	protected <T> ArrayList<T> dynamicFieldChoices(final ReflectiveUIField<T> field) {
		return null;
	}

	/**
	 * Reflective choices take precedence; dynamic choices are consulted only when the reflective
	 * result isEmpty. A null field yields whatever copyList returns for a null list.
	 */
	protected <T> ArrayList<T> fieldChoices(final ReflectiveUIField<T> field) {
		ArrayList<T> result = copyList((List<T>)null);
		if (field!=null) {
			result = reflectiveFieldChoices(field);
			if (isEmpty(result)) {
				result = dynamicFieldChoices(field);
			}
		}
		return result;
	}

	protected String fieldName(final Field field) {
		return field==null? null: field.getName();
	}

	/*The name of this field*/
	protected <T> String fieldName(final ReflectiveUIField<T> field) {
		// Uses the underlying Java field's name, so a label substituted for an empty spec name in
		// ReflectiveUIField does not affect this result.
		return field==null? null: fieldName(field.field.field);
	}

	/*Event when field value changes. Must return true for change to be allowed.*/
	protected <FieldType> boolean fieldValueSetEvent(final TypedField<FieldType, OwningType> field, final FieldType oldValue, final FieldType newValue) {
		// Runs after the new value is stored and validated; returning false makes setField restore
		// the old value.
		return true;
	}

	/*Find the choice array field whose driver is the given field name*/
	protected ReflectiveUIField<String> findChoiceOptionField(final String choiceFieldName) {
		for (final ReflectiveUIField<String> input : choiceOptionFields) {
			if (input==null) continue;
			if (!input.getFieldAttributes().isChoiceOptionsField()) continue;
			final String driver = input.getFieldAttributes().driverField();
			if (choiceFieldName.equals(driver)){
				return input;
			}
		}

		return null;
	}

	
	protected String getActivityLabel(){
		// For example, a class named Order_Form gives the label Order Form.
		return this.targetInstance.getClass().getSimpleName().replace('_', ' ');
	}
	
	protected <FieldType> FieldType getField(final TypedField<FieldType,OwningType> field) {
		if (field==null) {
			return null;
		}
		// The cast to FieldType is unchecked, and reflective failures return null.
		return ReflectUtils.getField(field.field,targetInstance);
	}

	protected String getFieldValueAsString(final ReflectiveUIField<String> field) {
		final Field instanceField = field==null? null: field.getField();
		return getFieldValueAsString(instanceField);
	}
	
	protected Field[] getInstanceFields() {
		// Class.getFields includes inherited public fields; subclasses can override this to narrow
		// what is exposed.
		return targetInstance.getClass().getFields();
	}
	
	/*Whether the field is a public, non-static String field exposed through this interface.*/
	protected <T extends Annotation> boolean isInterfaceField(final Field field) {
		if (field==null || !Util.isPublic(field) || Util.isStatic(field)) {
			return false;
		}
		return String.class == field.getType();
	}
	
	/*Field choices gleamed from parallel, optional, array-typed field.*/
	protected <T> ArrayList<T> reflectiveFieldChoices(final ReflectiveUIField<T> targetField) {
		// Reads the option array's current value from the target each time, so reassigning that
		// array changes the choices offered. Util.arrayCast converts the value to the target
		// field's type.
		if (targetField==null || targetField.fieldName==null) {
			return null;
		}
		final ReflectiveUIField<String> choicesField = findChoiceOptionField(targetField.fieldName);
		if (choicesField!=null) {
			final Object value = getFieldValue(choicesField.field.field);
			return Util.arrayCast(value, targetField.field.fieldType);
		}
		return null;
	}

	protected <FieldType> boolean validated(
			final TypedField<FieldType, OwningType> field, 
			final FieldType oldValue, 
			final FieldType newValue) {
		if (validator==null) {
			return true;
		}

		// The validator receives a one-element list naming the changed field and sees the target
		// already holding newValue.
		final ArrayList<Field> changedFields = Util.arrayToList(new Field[] {field.field});
		return validator.validated(this, targetInstance, changedFields);
	}

	/*Create the specs for the interface fields and the choice option fields.*/
	private FieldSpecInit createFieldSpecs(final OwningType target){
		final FieldSpecInit result = this.new FieldSpecInit();
		// Each field is tried as an interface field first and then as a choice-option field. Since
		// one test requires String and the other String[], a field lands in at most one group;
		// fields matching neither are ignored.
		for (final Field field : getInstanceFields()) {
			ReflectiveUIField<String> spec = makeInterfaceFieldSpec(field);
			if (spec!=null) {
				result.fieldNameToSpec.put(spec.fieldName, spec);
				continue;
			}
			spec = makeChoiceOptionFieldSpec(field);
			if (spec!=null) {
				result.choiceOptionFields.add(spec);
				continue;
			}
		}
		return result;
	}
	
	/**
	 * Returns a fresh list on each call. When String is not assignable to clazz, every entry
	 * becomes null; for example, getFields(Integer.class) gives a list of nulls.
	 */
	private <U> ArrayList<ReflectiveUIField<U>> getFields(final Class<U> clazz) {
		final Collection<ReflectiveUIField<String>> values = this.fieldNameToSpec.values();
		final ArrayList<ReflectiveUIField<U>> result = new ArrayList<ReflectiveUIField<U>>();
		for (final ReflectiveUIField<String> field : values) {
			result.add(this.typeConvertUIField(field, clazz));
		}
	    return result;
	}

	private Object getFieldValue(final Field field) {
		if (field==null) {
			return null;
		}
		try {
			// IllegalArgumentException and IllegalAccessException both become null, so an
			// unreadable field looks the same as a field holding null.
			return field.get(targetInstance);
		} catch (IllegalArgumentException | IllegalAccessException e) {
			return null;
		}
	}
	
	/*listing of fields which satisfy the selector_ operator. Null optional operator means all fields.*/
	private final <T extends Annotation> ArrayList<ReflectiveUIField<String>> listFields(final Visitor<ReflectiveUIField<String>> selector) {
		final ArrayList<ReflectiveUIField<String>> result = new ArrayList<>();
		final Visitor<ReflectiveUIField<String>> visitor = new Visitor<ReflectiveUIField<String>>(){@Override public boolean accept(final ReflectiveUIField<String> field) {
			// A null selector keeps every field; the visitor always returns true, so no field
			// stops the traversal.
			if (selector==null || selector.accept(field)) {
				result.add(field);
			}
			return true;}
		};
		this.visitInterfaceFields(null, visitor);
		return result;
	}

	/*The spec for a choice option field, or null if the field is not one*/
	private ReflectiveUIField<String> makeChoiceOptionFieldSpec(final Field field) {
		if (this.canBeChoiceOptionField(field)){
			final String name = fieldName(field);
			if (name != null) {
				// The spec is named after the Java field, which is the key createFieldSpecs stores
				// it under.
				final TypedField<String, OwningType> me = new TypedField<>(field);
				return new ReflectiveUIField<String>( name, me);
			}
		}
		return null;
	}
	
	/*The spec for an interface field, or null if the field is not one*/
	private ReflectiveUIField<String> makeInterfaceFieldSpec(final Field field) {
			if (isInterfaceField(field)){
				final String name = fieldName(field);
				if(name != null) {
					final TypedField<String, OwningType> me = new TypedField<>(field);
					return new ReflectiveUIField<String>( name, me);
				}
			}
			return null;
	}
	
	/*The reflective field with the given field name.*/
	private ReflectiveUIField<String> nameToField(final String fieldName) {
		return fieldName==null? null: fieldNameToSpec.get(fieldName);
	}

	private String stringConversion(final Object value) {
		// Null maps to VALUE_FOR_NULL_FIELD, Strings pass through unchanged, and anything else
		// uses toString.
		if (value==null) {
			return VALUE_FOR_NULL_FIELD;
		}

		if (value instanceof String) {
			return (String)value;
		}
		return value.toString();
	}
	
	@SuppressWarnings("unchecked")
	private <U> ReflectiveUIField<U> typeConvertUIField(final ReflectiveUIField<String> field, final Class<U> clazz) {
		// True for String and its supertypes such as Object or CharSequence; the cast simply
		// reuses the same spec instance.
		if(clazz.isAssignableFrom(String.class)) {
			return (ReflectiveUIField<U>)field;
		}
		return null;
	}
	
	/*Visit all the interface fields for this pojo. An optional annotation type may be specified to restrict traversal to
	 a given type of field. Returns true iff every acceptor method call also returns true*/
	private final <T extends Annotation> boolean visitInterfaceFields(final Class<T> annotation, final Visitor<ReflectiveUIField<String>> visitor){
		if (visitor==null) return true;
		final Collection<ReflectiveUIField<String>> fields = getFields(String.class);
		for (final ReflectiveUIField<String> field : fields) {
			final Field instanceField = field.getField();
			// Every caller in this class passes null, so no annotation filtering takes place at
			// present.
			if (annotation!=null && instanceField.getAnnotation(annotation)==null) {
				continue;
			}
			if ( !visitor.accept(field)){
				return false;
			}
		}
		return true;
	}

	/**
	 * Collects specs during construction, before they are wrapped in unmodifiable views.
	 */
	private final class FieldSpecInit {
		final HashMap<ReflectiveUIField<String>,List<ReflectiveUIField<String>>> fieldToDerivedFields = new HashMap<>();
		final HashMap<String,ReflectiveUIField<String>> fieldNameToSpec = new HashMap<>();
		final ArrayList<ReflectiveUIField<String>> choiceOptionFields = new ArrayList<> ();
	}
	
	/*Meta data for a field used by the UI layer to build the field input mechanism and validation of the input.*/
	public final class ReflectiveUIField<FieldType> implements UIField<FieldType> {
	
		/**
		 * Points at the reflected Java field; reads and writes on the target go through it.
		 */
		private final TypedField<FieldType, OwningType> field;
		private final String fieldName;
		private final IUIFieldAttributes attributes;
		
		/**
		 * Attributes are chosen in three ways. A FieldUI annotation supplies them. An unannotated
		 * final field gets hidden, read-only base attributes, since ReflectUtils.setField refuses
		 * final fields. Any other field uses IUIFieldAttributes.DEFAULT.
		 */
		public ReflectiveUIField(final String fieldName, final TypedField<FieldType, OwningType> field) {
			iaxIfNull(field,"field");
			iaxIfNull(field.field,"field.field");
			this.field = field;
			final FieldUI fieldUI = field.field.getAnnotation(FieldUI.class);
			if (fieldUI == null) {
				if (Util.isFinal(field.field)){
					this.attributes = new BaseUIFieldAttributes(field.field.getName(),"","",10) {
						@Override public boolean isHiddenField() {
							return true;
						}
						@Override public boolean isReadOnlyField() {
							return true;
						}};
				} else {
					this.attributes = IUIFieldAttributes.DEFAULT;
				}
			} else {
				this.attributes = new UIFieldAttributes(fieldUI);
			}
			// An empty name passed in is replaced by the annotation's label when one is present.
			String name = fieldName;
			if (isEmpty(fieldName) && !isEmpty(fieldUI.label())) {
				name = fieldUI.label();
			}
			this.fieldName = name;
		}
		
		@Override
		public IUIFieldAttributes getFieldAttributes() {
			return attributes;
		}
		
		@Override
		public List<FieldType> getFieldChoices() {
			// Returns null for a non-choice field, an empty list when no choices are found, and
			// otherwise the reflective or dynamic choices.
			if (!getFieldAttributes().isChoiceField()) {
				return null;
			}
			ArrayList<FieldType> result = fieldChoices(this);
			if (result==null) {
				return Collections.emptyList();
			}
			return result;
		}
		
		@Override
		public String getFieldName() {
			return fieldName;
		}
		
		@Override
		public Class<FieldType> getFieldType() {
			return field.fieldType;
		}
		
		@Override
		public FieldType getFieldValue() {
			// Keeps the value only if it is an instance of the field type; otherwise it gives
			// null.
			final Object result = StringFieldInterface.this.getFieldValue(getField());
			return typeConvertObjectToFieldType(result);
		}
		
		@Override
		public List<String> setFieldValue(final FieldType value){
			// After a successful change, returns the names of the fields driven by this one so the
			// UI can refresh them; returns an empty list when nothing changed or the change was
			// rejected.
			if (!setField(field, value)) {
				return Collections.emptyList();
			}
			return drivenFields(this);
		}

		Field getField() {
			return field==null? null: field.field;
		}

		protected FieldType typeConvertObjectToFieldType(final Object o) {
			// isInstance is false for null, so a null input returns null.
			if (field.fieldType.isInstance(o)){
				return (FieldType)o;
			}
			return null;
		}

		protected FieldType typeConvertStringToFieldType(final String input) {
			return typeConvertObjectToFieldType(input);
		}

	}
	
    /**
     * Called by setField after the new value is stored; a false return makes setField restore the
     * previous value.
     */
    public interface Validator<OwningType> {
        /*Invoked when one or more fields in the targetObject changed.*/
        boolean validated(StringFieldInterface<OwningType> owner, OwningType targetObject, List<Field> changedFields);
    }

    public static final class ReflectUtils {

		public static <ResultType> ResultType getField(final Field field, final Object instance) {
			try {
				// The cast is unchecked, so a mismatched ResultType surfaces only where the caller
				// uses the value.
				final Object result = field.get(instance);
				return (ResultType)result;
			} catch (IllegalArgumentException | IllegalAccessException e) {
				return null;
			}
		}

	    public static <T extends Annotation> boolean isAnnotated(final Field field, final Class<T> clazz){
	    	// With a null annotation class, any non-null field counts as annotated.
	    	if (field ==null || clazz!=null && field.getAnnotation(clazz)==null) return false;
	    	return true;
	    }

		public static <T> boolean setField(final Field field, final T instance, final Object value) {
			// Final fields are refused before any reflective write is attempted. A value of the
			// wrong type raises IllegalArgumentException, which also yields false.
			if (Util.isFinal(field)) {
				return false;
			}
			try {
				field.set(instance, value);
			} catch (IllegalArgumentException | IllegalAccessException e) {
				return false;
			}
			return true;
		}

		private ReflectUtils() {
			// Prevents instantiation of this static helper holder.
			throwInstantiatingUtilityClassException(this);
		}
    }
    
	/**
	 * Captures the field's declared type and declaring class at construction, using unchecked
	 * casts to the type parameters.
	 */
	public final static class TypedField<FieldType,DeclaringType> {
		final public Class<FieldType> fieldType;
		final public Class<DeclaringType> declaringType;
		final public Field field;
		@SuppressWarnings("unchecked")
		TypedField(final Field field){
			iaxIfNull(field,"field");
		    this.fieldType = (Class<FieldType>)field.getType();
		    this.field = field;
		    this.declaringType = (Class<DeclaringType>)field.getDeclaringClass();
		}
	}
		
	/**
	 * Adapts this interface to UIQuery, delegating to the enclosing instance's specs and checks.
	 */
	final public class UIQueryView implements UIQuery {

		private final String activityLabel;

		UIQueryView(String activityLabel) {
			this.activityLabel = activityLabel;
		}
		
		@Override
		public boolean allRequiredFieldsValid() {
			// Recomputed on each call from the target's current values.
			return haveRequiredValues(); 
		}

		@Override
		public String getActivityLabel() {
			return activityLabel;
		}

		@Override
		public List<UIField<String>> getFields() {
			// Builds a new list on each call, in the unordered map's iteration order.
			return sortFields(StringFieldInterface.this.getFields(String.class));
		}

		public Message getMessage() { 
			// No message is ever supplied; this always returns null.
			return null;
		}

		/*Copies the fields into a list; no ordering is applied.*/
		private ArrayList<UIField<String>> sortFields(Collection<ReflectiveUIField<String>> fields) {
			final ArrayList<UIField<String>> result = new ArrayList<>();
			result.addAll(fields);
			return result;
		}

		@Override
		public IFieldValueDefaultStore getFieldValueDefaultStore() {
			// Returns the store passed to the constructor, which may be null.
			return fieldValueDefaultStore;
		}
	}

}
