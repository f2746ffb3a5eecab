package com.ebay.tools.common.util.ui;

import com.ebay.tools.util.Util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Aids in constructing field annotations that can be used to tag (decorate) a
 * field (variable) of a class (to aid in it's UI presentation.)
 */
public class UIFields {
	/**
	 * Fixed attributes for a field that has a label, group, driver name and size but no tags:
	 * every is*Field() check returns false. Arguments are stored as given, including null.
	 */
	public static class BaseUIFieldAttributes implements IUIFieldAttributes {
		private final int size;
		private final String label, group, driver;

		public BaseUIFieldAttributes(String label, String group, String driver, int size) {
			this.label = label;
			this.group = group;
			this.driver = driver;
			this.size = size;
		}

		@Override
		public String displayLabel() {
			return label;
		}

		@Override
		public String driverField() {
			return driver;
		}

		@Override
		public String groupName() {
			return group;
		}

		@Override
		public boolean isChoiceField() {
			return false;
		}

		@Override
		public boolean isChoiceOptionsField() {
			return false;
		}

		@Override
		public boolean isDefaultedField() {
			return false;
		}

		@Override
		public boolean isDrivenField() {
			return false;
		}

		@Override
		public boolean isDriverField() {
			return false;
		}

		@Override
		public boolean isHiddenField() {
			return false;
		}

		@Override
		public boolean isObfuscatedField() {
			return false;
		}

		@Override
		public boolean isReadOnlyField() {
			return false;
		}

		@Override
		public boolean isRequiredField() {
			return false;
		}

		@Override
		public int sizeHint() {
			return size;
		}
	}

	public static interface IUIFieldAttributes {
		/**
		 * Fallback for a field with no attributes: strings are null, every flag is false, and the
		 * size hint is -1, the same value as UIQuery.UIField.UNKNOWN_SIZE.
		 */
		public static IUIFieldAttributes DEFAULT = new IUIFieldAttributes() {
			@Override
			public String displayLabel() {
				return null;
			}

			@Override
			public String driverField() {
				return null;
			}

			@Override
			public String groupName() {
				return null;
			}

			@Override
			public boolean isChoiceField() {
				return false;
			}

			@Override
			public boolean isChoiceOptionsField() {
				return false;
			}

			@Override
			public boolean isDefaultedField() {
				return false;
			}

			@Override
			public boolean isDrivenField() {
				return false;
			}

			@Override
			public boolean isDriverField() {
				return false;
			}

			@Override
			public boolean isHiddenField() {
				return false;
			}

			@Override
			public boolean isObfuscatedField() {
				return false;
			}

			@Override
			public boolean isReadOnlyField() {
				return false;
			}

			@Override
			public boolean isRequiredField() {
				return false;
			}

			@Override
			public int sizeHint() {
				return UIQuery.UIField.UNKNOWN_SIZE;
			}
		};

		public abstract String displayLabel();

		public abstract String driverField();

		public abstract String groupName();

		public abstract boolean isChoiceField();

		public abstract boolean isChoiceOptionsField();

		public abstract boolean isDefaultedField();

		public abstract boolean isDrivenField();

		public abstract boolean isDriverField();

		public abstract boolean isHiddenField();

		public abstract boolean isObfuscatedField();

		public abstract boolean isReadOnlyField();

		public abstract boolean isRequiredField();

		public abstract int sizeHint();
	}

	/**
	 * Container for decorator attributes (meta-data) for a field.
	 */
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface FieldUI {
		/**
		 * Returns the 'group' name for the field.  Group names can be used to place specific
		 * fields into distinct groups (e.g. "Site Selection")<br/>
		 * Fields within the same group are tagged with the same group name.<b>
		 * NOTE: Fields can only reference within their own associated class. If the
		 * specific group attribute should be available in another POJO, you would need
		 * to annotate the copy field in question again.
		 * @return - Returns the group name
		 */
		String group();

		/**
		 * Returns the 'label' attribute for the field.   Most UI will use this for displaying the
		 * field.<br/>
		 * NOTE: Labels do not need to be unique. Sometimes UIs do not make use of this attribute.
		 * @return
		 */
		String label();

		/**
		 * Returns the 'driven-by' relationship attribute for the field.  Having a
		 * field return a non-null value, turns the field into a driven field.<br/>
		 * The value of the attribute is a reference to another field within the same POJO.
		 *
		 * @return
		 */
		String parent();

		/**
		 * Returns a 'size' hint attribute for the field.   Returning any non-positive value
		 * means the associated UI will pick a generic default size hint based upon the field type.
		 *
		 * @return - size hint (number of character positions wide) for UI to consider.
		 */
		public int size();

		/**
		 * Returns the tag attributes for the field.  Tags are special classifiers
		 * that can be used to specify additional characteristics to this field.
		 *
		 * @return
		 */
		FTag[] tags();
	}

	/**
	 * Tag attributes (identifiers or markers) to be used for a field to
	 * assist UI's in determining how to present or behave for
	 * the particular field.
	 *
	 */
	public static enum FTag {
		/**
		 * A field whose value must be supplied.
		 */
		REQUIRED,

		/**
		 * A field whose value can be set to a specific (null) value to
		 * indicate the underlying variable will be set with an app specific default value.   Useful
		 * for UIs.
		 */
		DEFAULTED,

		/**
		 * Field should not be presented on the UI.
		 */
		HIDDEN,

		/**
		 * Field's data should be obscured when presented on the UI.  (aka: passwords)
		 */
		OBFUSCATED,

		/**
		 * Field should be presented the but should NOT be ediatable.
		 */
		READONLY,

		/**
		 * Field has a selectable list of choices that can be set as the value.
		 */
		CHOICE,

		/**
		 * Field has a list of choices that should be presented for another field (the refered to driving field)
		 */
		CHOICEOPTIONS,
		/**
		 * Paired with DRIVEN, which names its driver through FieldUI.parent().
		 */
		DRIVER,
		/**
		 * Field's value comes from a choice list that is associated with another driver field.
		 */
		DRIVEN;
		/**
		 * A null annotation counts as having no tags, so this returns false instead of throwing.
		 */
		boolean in(FieldUI fieldUI) {
			if (fieldUI != null && in(fieldUI.tags()))
				return true;
			return false;
		}

		/**
		 * A null or empty array gives false. This is a linear scan that stops at the first match,
		 * so a duplicated tag changes nothing. Identity comparison is enough because enum
		 * constants are singletons.
		 */
		boolean in(FTag[] options) {
			if (options != null)
				for (FTag fTag : options)
					if (this == fTag)
						return true;
			return false;
		}
	}

	final public static class UIFieldAttributes implements IUIFieldAttributes {
		final public FieldUI fieldUI;

		public UIFieldAttributes(FieldUI fieldUI) {
			// The check runs before the assignment, so the getters below can use fieldUI without a
			// null test.
			Util.iaxIfNull(fieldUI, "fieldUI");
			this.fieldUI = fieldUI;
		}

		@Override
		public String displayLabel() {
			return fieldUI.label();
		}

		@Override
		public String driverField() {
			// The 'driven-by' value lives in the annotation's parent() element. It is reported
			// here under the driver name.
			return fieldUI.parent();
		}

		@Override
		public String groupName() {
			return fieldUI.group();
		}

		@Override
		public boolean isChoiceField() {
			// Each flag getter rescans tags() on every call. None of the results are cached.
			return FTag.CHOICE.in(fieldUI.tags());
		}

		@Override
		public boolean isChoiceOptionsField() {
			return FTag.CHOICEOPTIONS.in(fieldUI.tags());
		}

		@Override
		public boolean isDefaultedField() {
			return FTag.DEFAULTED.in(fieldUI.tags());
		}

		@Override
		public boolean isDrivenField() {
			return FTag.DRIVEN.in(fieldUI.tags());
		}

		@Override
		public boolean isDriverField() {
			return FTag.DRIVER.in(fieldUI.tags());
		}

		@Override
		public boolean isHiddenField() {
			return FTag.HIDDEN.in(fieldUI.tags());
		}

		@Override
		public boolean isObfuscatedField() {
			return FTag.OBFUSCATED.in(fieldUI.tags());
		}

		@Override
		public boolean isReadOnlyField() {
			return FTag.READONLY.in(fieldUI.tags());
		}

		@Override
		public boolean isRequiredField() {
			return FTag.REQUIRED.in(fieldUI.tags());
		}

		@Override
		public int sizeHint() {
			// Passed through unchanged. A non-positive size means the UI picks its own default for
			// the field type.
			return fieldUI.size();
		}
	}
}
