/*
 * Robolectric tests that check the app's generated resource table against what the framework
 * actually loads. Each test reflects over one or more nested R classes, turns every public
 * constant into a resource id with the id helper, and then resolves, loads, inflates or parses
 * that id through the shared application Context and Resources. The constants helper fails any
 * kind that declares no constants, so an empty resource class cannot pass by looping zero times. A
 * few tests also compare specific loaded values, such as colors, the theme accent and styled
 * attributes.
 */
package com.alravel.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    /**
     * The Robolectric application context, so the manifest, theme and resources come from the app
     * under test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();

    /**
     * Returns the public fields of one nested R class and asserts there is at least one, naming
     * the class in the failure message.
     */
    private static Field[] constants(Class<?> kind) {
        Field[] fields = kind.getFields();
        assertTrue(kind.getSimpleName(), fields.length > 0);
        return fields;
    }

    private static int id(Field field) throws IllegalAccessException {
        // R constants are static, so the field is read with a null receiver.
        return field.getInt(null);
    }

    @Test
    public void everyConstantResolvesToItsKindAndName() throws Exception {
        for (Class<?> kind : R.class.getClasses()) {
            // Styleable fields hold attribute arrays and array indexes, not resource ids, so
            // getResourceName would not apply; they are tested separately at the end.
            if (kind == R.styleable.class) {
                continue;
            }
            for (Field field : constants(kind)) {
                // The expected name is package, kind and field, for example a drawable field
                // ic_scan must resolve to the drawable/ic_scan entry in this package.
                assertEquals("com.alravel.qrcodescanner:" + kind.getSimpleName() + "/" + field.getName(),
                        resources.getResourceName(id(field)));
            }
        }
    }

    @Test
    public void appStartsFromItsManifest() {
        assertEquals("com.alravel.qrcodescanner", context.getPackageName());
        assertEquals(context.getString(R.string.app_name),
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        assertEquals(R.style.AppTheme, context.getApplicationInfo().theme);
        assertEquals(R.mipmap.ic_launcher, context.getApplicationInfo().icon);
    }

    @Test
    public void stringsAndArraysHoldText() throws Exception {
        for (Field field : constants(R.string.class)) {
            // Strings whose names end in _ads_unit_id must be empty, and every other string must
            // be non-empty.
            boolean adUnit = field.getName().endsWith("_ads_unit_id");
            assertEquals(field.getName(), adUnit, resources.getString(id(field)).isEmpty());
        }
        for (Field field : constants(R.array.class)) {
            String[] items = resources.getStringArray(id(field));
            // Each array must hold at least two items, and none of them may be empty.
            assertTrue(field.getName(), items.length > 1);
            for (String item : items) {
                assertFalse(field.getName(), item.isEmpty());
            }
        }
    }

    @Test
    public void colorsDimensAndImagesLoad() throws Exception {
        assertEquals(0xFF000000, resources.getColor(R.color.black, null));
        assertEquals(0, resources.getColor(R.color.transparent, null));
        for (Field field : constants(R.color.class)) {
            // Loading every color only checks that it resolves; the two asserts above also pin
            // exact values, with black fully opaque and transparent all zero.
            resources.getColor(id(field), null);
        }
        for (Field field : constants(R.dimen.class)) {
            assertTrue(field.getName(), resources.getDimension(id(field)) > 0);
        }
        for (Class<?> kind : new Class<?>[] {R.drawable.class, R.mipmap.class}) {
            for (Field field : constants(kind)) {
                assertNotNull(field.getName(), resources.getDrawable(id(field), null));
            }
        }
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Field field : constants(R.layout.class)) {
            // Passing a FrameLayout parent without attaching makes the inflater build layout
            // params from the root's layout attributes, so non-null params show that the root was
            // inflated with its attributes read.
            View view = inflater.inflate(id(field), new FrameLayout(context), false);
            assertNotNull(field.getName(), view.getLayoutParams());
        }
    }

    @Test
    public void everyMenuInflates() throws Exception {
        for (Field field : constants(R.menu.class)) {
            // A fresh PopupMenu per resource keeps items from one menu file from piling into the
            // next.
            Menu menu = new PopupMenu(context, new View(context)).getMenu();
            new MenuInflater(context).inflate(id(field), menu);
            assertEquals(field.getName(), 0, menu.size());
        }
    }

    @Test
    public void everyStyleAppliesToATheme() throws Exception {
        for (Field field : constants(R.style.class)) {
            // Each style goes onto its own new theme, so a style that fails to apply is reported
            // on its own.
            resources.newTheme().applyStyle(id(field), true);
        }
        Resources.Theme theme = resources.newTheme();
        theme.applyStyle(R.style.AppTheme, true);
        TypedArray colors = theme.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        // AppTheme's colorAccent must resolve to the same value as the color_accent resource.
        assertEquals(resources.getColor(R.color.color_accent, null), colors.getColor(0, 0));
        colors.recycle();
    }

    @Test
    public void xmlFilesParse() throws Exception {
        assertEquals("paths", rootTag(R.xml.file_paths));
        assertEquals("shortcuts", rootTag(R.xml.shortcuts));
    }

    private String rootTag(int id) throws Exception {
        XmlResourceParser parser = resources.getXml(id);
        // Skips events before the first element; hitting END_DOCUMENT first fails rather than
        // returning a null name.
        while (parser.next() != XmlPullParser.START_TAG) {
            assertTrue(parser.getEventType() != XmlPullParser.END_DOCUMENT);
        }
        return parser.getName();
    }

    @Test
    public void styleablesReadTheirAttributesAtTheirIndexes() throws Exception {
        Map<Integer, String> values = Map.of(
                R.attr.hint, "Date", R.attr.text, "Scan", R.attr.icon, "@drawable/ic_scan",
                R.attr.iconBackground, "#FF0000", R.attr.resultPointColor, "#00FF00",
                R.attr.resultPointSize, "4dp", R.attr.isArrowVisible, "true",
                R.attr.isDelimiterVisible, "true", R.attr.isSwitchVisible, "true");
        for (Field field : constants(R.styleable.class)) {
            // Only int fields are indexes; the int[] fields are the attribute arrays themselves.
            if (field.getType() != int.class) {
                continue;
            }
            // Names split on underscore, for example IconButtonWithDelimiter_iconBackground gives
            // the array name IconButtonWithDelimiter and the attribute iconBackground, which
            // assumes neither part contains an underscore.
            String[] names = field.getName().split("_");
            int[] attrs = (int[]) R.styleable.class.getField(names[0]).get(null);
            int index = id(field);
            int attr = id(R.attr.class.getField(names[1]));
            assertEquals(field.getName(), attr, attrs[index]);
            AttributeSet set = Robolectric.buildAttributeSet().addAttribute(attr, values.get(attr)).build();
            TypedArray array = context.obtainStyledAttributes(set, attrs);
            for (int other = 0; other < attrs.length; other++) {
                // With one attribute set, hasValue must be true only at that field's index, which
                // proves that no other index in the array maps to the same attribute.
                assertEquals(field.getName() + " at " + other, other == index, array.hasValue(other));
            }
            array.recycle();
        }
        TypedArray button = context.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "Scan").addAttribute(R.attr.icon, "@drawable/ic_scan")
                .addAttribute(R.attr.isArrowVisible, "true").addAttribute(R.attr.iconBackground, "#FF0000")
                .build(), R.styleable.IconButtonWithDelimiter);
        assertEquals(R.drawable.ic_scan, button.getResourceId(R.styleable.IconButtonWithDelimiter_icon, 0));
        // "#FF0000" has no alpha digits, so it parses as opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000, button.getColor(R.styleable.IconButtonWithDelimiter_iconBackground, 0));
        assertTrue(button.getBoolean(R.styleable.IconButtonWithDelimiter_isArrowVisible, false));
        // isDelimiterVisible is absent from the set, so getBoolean returns the false default.
        assertFalse(button.getBoolean(R.styleable.IconButtonWithDelimiter_isDelimiterVisible, false));
        assertEquals("Scan", button.getString(R.styleable.IconButtonWithDelimiter_text));
        button.recycle();
        TypedArray points = context.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.resultPointSize, "4dp").build(), R.styleable.ResultPointsView);
        // A 4dp value converts to 4 times the density in pixels, for example 4.0 at density 1.0,
        // within a tolerance of 0.01.
        assertEquals(4 * resources.getDisplayMetrics().density,
                points.getDimension(R.styleable.ResultPointsView_resultPointSize, 0), 0.01);
        points.recycle();
    }
}
