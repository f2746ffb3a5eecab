/*
 * Wraps an annotated form in StringFieldInterface and checks how its fields are found, read and
 * written by name. Public String fields become fields, whether or not they carry an annotation;
 * the String[] field tagged CHOICEOPTIONS is left out and instead supplies the choices of its
 * parent field. A REQUIRED tag makes a field required, and a DRIVER field reports the DRIVEN
 * fields that name it as parent when its value changes. A change listener that returns false
 * vetoes a set.
 */
package com.ebay.tools.common.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ebay.tools.common.util.ui.UIFields.FTag;
import com.ebay.tools.common.util.ui.UIFields.FieldUI;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class StringFieldInterfaceTest {

    /**
     * The underscore in the class name shows up as a space in the activity label "Order Form".
     */
    public static class Order_Form {
        @FieldUI(group = "who", label = "Name", parent = "", size = 20, tags = {FTag.REQUIRED})
        public String name;
        @FieldUI(group = "what", label = "Color", parent = "", size = 5, tags = {FTag.CHOICE})
        public String color;
        @FieldUI(group = "what", label = "Colors", parent = "color", size = 0, tags = {FTag.CHOICEOPTIONS})
        public String[] colors = {"red", "blue"};
        @FieldUI(group = "where", label = "Country", parent = "", size = 5, tags = {FTag.DRIVER})
        public String country;
        @FieldUI(group = "where", label = "City", parent = "country", size = 5, tags = {FTag.DRIVEN})
        public String city;
        /**
         * Has no annotation, yet it is still listed as an optional field.
         */
        public String note = "plain";
    }

    /**
     * Turns a list into a set, so field lists are compared without regard to order.
     */
    private static <T> HashSet<T> set(List<T> list) {
        return new HashSet<T>(list);
    }

    @Test
    public void fieldsAreReadAndWrittenByName() {
        Order_Form form = new Order_Form();
        StringFieldInterface<Order_Form> fields = new StringFieldInterface<Order_Form>(form, null);
        assertEquals(set(Arrays.asList("name", "color", "country", "city", "note")), set(fields.allFieldNames()));
        assertEquals(Arrays.asList("name"), fields.requiredFieldNames());
        assertEquals(set(Arrays.asList("color", "country", "city", "note")), set(fields.optionalFieldNames()));
        // Only fields holding a value are included; at the start only note does.
        assertEquals(Collections.singletonMap("note", "plain"), fields.fieldValues());
        assertEquals("Order Form", fields.getQueryView().getActivityLabel());

        assertFalse(fields.haveRequiredValues());
        assertFalse(fields.getQueryView().allRequiredFieldsValid());

        Map<String, String> strings = new HashMap<String, String>();
        strings.put("name", "Ann");
        // A null in the string map leaves the field unchanged, so note keeps "plain".
        strings.put("note", null);
        fields.readStringValues(strings);
        assertEquals("Ann", form.name);
        assertEquals("plain", form.note);
        assertTrue(fields.haveRequiredValues());
        assertTrue(fields.getQueryView().allRequiredFieldsValid());

        Map<String, Object> values = new HashMap<String, Object>();
        values.put("name", "Bob");
        values.put("city", 42);
        // Unlike readStringValues, readValues turns non-String values into text (42 becomes "42")
        // and sets fields missing from the map to null, which is why note becomes null.
        fields.readValues(values);
        assertEquals("Bob", form.name);
        assertEquals("42", form.city);
        assertNull(form.note);

        Map<Object, Object> written = new HashMap<Object, Object>();
        // Only fields with non-null values are written: name and city.
        fields.writeValues(written);
        Map<Object, Object> expected = new HashMap<Object, Object>();
        expected.put("name", "Bob");
        expected.put("city", "42");
        assertEquals(expected, written);
        // renderToString gives the text of that same map of non-null values, and "null" for a null
        // form.
        assertEquals(expected.toString(), StringFieldInterface.renderToString(form));
        assertEquals("null", StringFieldInterface.renderToString(null));
        // toString lists every field as "name=value" on its own line, null values included.
        assertTrue(fields.toString().contains("name=Bob\n"));
        assertTrue(fields.toString().contains("note=null\n"));
        // Five fields: the choice-options array is not one of them.
        assertEquals(5, fields.getQueryView().getFields().size());
    }

    @Test
    public void choicesComeFromTheOptionsField() {
        Order_Form form = new Order_Form();
        StringFieldInterface<Order_Form> fields = new StringFieldInterface<Order_Form>(form, null);
        // Choices come from the colors array in order; a field without the CHOICE tag has none
        // (null).
        assertEquals(Arrays.asList("red", "blue"), fields.getField("color").getFieldChoices());
        assertNull(fields.getField("name").getFieldChoices());
        assertTrue(fields.getField("name").getFieldAttributes().isRequiredField());
        assertEquals(20, fields.getField("name").getFieldAttributes().sizeHint());
        assertFalse(fields.getField("note").getFieldAttributes().isRequiredField());
        assertNull(fields.getField("colors"));
        // Replacing the array after construction is picked up, so choices are read from the live
        // field; an empty array gives an empty list.
        form.colors = new String[0];
        assertTrue(fields.getField("color").getFieldChoices().isEmpty());
    }

    @Test
    public void settingADriverNamesTheDrivenFields() {
        Order_Form form = new Order_Form();
        StringFieldInterface<Order_Form> fields = new StringFieldInterface<Order_Form>(form, null);
        // The first change returns the driven field names; setting the same value again returns an
        // empty list, as does setting a field that drives nothing.
        assertEquals(Arrays.asList("city"), fields.getField("country").setFieldValue("US"));
        assertEquals("US", form.country);
        assertTrue(fields.getField("country").setFieldValue("US").isEmpty());
        assertTrue(fields.getField("name").setFieldValue("Ann").isEmpty());
        assertEquals("Ann", fields.getField("name").getFieldValue());

        Order_Form refused = new Order_Form();
        StringFieldInterface<Order_Form> refusing = new StringFieldInterface<Order_Form>(
                refused, (owner, target, changed) -> false, null);
        assertTrue(refusing.getField("country").setFieldValue("FR").isEmpty());
        assertNull(refused.country);
    }
}
