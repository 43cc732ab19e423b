// Stand-in for the xUtils 2 library (not served by Maven Central): the @ViewInject field annotation read by ViewUtils.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/** Id of the view that ViewUtils.inject puts into the field. */
	int value();
}
