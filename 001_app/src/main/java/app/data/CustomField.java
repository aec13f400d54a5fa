/*
 * Hosts a field whose view class comes from a plugin package. Its value is exchanged with that
 * view only through reflective getFieldValue and setFieldValue calls, and a cached string is used
 * when no view exists.
 */
package app.data;

import ixriNor.mainPackage.AppContextHolder;
public final class CustomField {
    public android.view.View view;
    public java.lang.String cachedValue;
    public app.fields.CustomDataField config;
    public java.lang.String pluginPackage;

    public final android.view.View createView() {
        java.lang.String pluginPackage = this.pluginPackage;
        app.fields.CustomDataField config = this.config;
        android.view.View fieldView = null;
        try {
            // The plugin package's context supplies the class loader. The class name comes from
            // config.dataValue, and that class must have a public constructor taking a Context;
            // any failure is logged and leaves the view null.
            android.content.Context context = AppContextHolder.appContext.createPackageContext(pluginPackage,
                    android.content.Context.CONTEXT_INCLUDE_CODE | android.content.Context.CONTEXT_IGNORE_SECURITY);
            java.lang.ClassLoader loader = context.getClassLoader();
            java.lang.Class fieldCls = loader.loadClass((java.lang.String) config.dataValue);
            java.lang.reflect.Constructor constructor = fieldCls.getConstructor(android.content.Context.class);
            fieldView = (android.view.View) constructor.newInstance(context);
        } catch (Exception e) {
            app.core.AppLog.log(DorneRio.Services.LogServices.LogSeverity.Error, "Error creating custom field view", e);
        }
        // The view is always replaced, with null on failure, before the cached value is applied.
        this.view = fieldView;
        applyValue();
        return this.view;
    }

    public final void applyValue() {
        if (this.view != null) {
            java.lang.String currentValue = toString();
            // Reads the view's current value through toString and calls setFieldValue with
            // cachedValue only when nothing is cached or the two differ.
            if (this.cachedValue == null || !this.cachedValue.equals(currentValue)) {
                try {
                    java.lang.reflect.Method method = this.view.getClass().getMethod("setFieldValue",
                            java.lang.String.class);
                    method.invoke(this.view, this.cachedValue);
                } catch (Exception e) {
                    app.core.AppLog.log(DorneRio.Services.LogServices.LogSeverity.Error, "Error setting custom field value", e);
                }
            }
        }
    }

    @Override
    public final synchronized java.lang.String toString() {
        // Synchronized on this instance. A null from getFieldValue throws inside the try, so it
        // too falls back to cachedValue.
        if (this.view != null) {
            try {
                java.lang.StringBuilder value = new java.lang.StringBuilder();
                java.lang.reflect.Method method = this.view.getClass().getMethod("getFieldValue", (java.lang.Class[]) null);
                value.append(method.invoke(this.view, (java.lang.Object[]) null).toString());
                return value.toString();
            } catch (Exception e) {
                app.core.AppLog.log(DorneRio.Services.LogServices.LogSeverity.Error, "Error getting value of custom view field", e);
            }
        }
        return this.cachedValue;
    }
}
