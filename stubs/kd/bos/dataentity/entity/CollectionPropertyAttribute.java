// Stand-in for the host platform: marks a collection metadata property, written from BillList's calls.
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CollectionPropertyAttribute {
    String name() default "";

    Class<?> collectionItemPropertyType();
}
