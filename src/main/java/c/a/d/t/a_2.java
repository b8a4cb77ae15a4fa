package c.a.d.t;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Holder that captures a generic type T, either from a subclass's type argument or from a given type. */
public class a_2<T> {

  /**
   * Canonical form of the captured type; equality and the string form are both based on it.
   */
  final Type b;
  final Class<? super T> a;
  /**
   * Cached hash of the canonical type, so hashCode never recomputes it.
   */
  final int c_4;

  /*
   * Protected so that it is called by subclasses that carry the type argument.
   */
  protected a_2() {
    // Runs in the anonymous subclass, so getClass() is the class whose superclass carries the type
    // argument.
    this.b = d(getClass());
    this.a = (Class<? super T>) $Gson$Types.getRawType(b);
    this.c_4 = b.hashCode();
  }

  a_2(Type type) {
    // Checked before canonicalising, so a bad type fails here rather than inside the conversion.
    $Gson$Preconditions.checkNotNull(type);
    this.b = $Gson$Types.canonicalize(type);
    this.a = (Class<? super T>) $Gson$Types.getRawType(b);
    this.c_4 = b.hashCode();
  }

  /**
   * Returns an instance reflecting the given class.
   */
  public static <T> a_2<T> a(Class<T> type) {
    return new a_2<T>(type);
  }

  /**
   * Returns an instance reflecting the given type.
   */
  public static a_2<?> b(Type type) {
    return new a_2<Object>(type);
  }

  // Reads the first type argument of the subclass's generic superclass.
  static Type d(Class<?> subclass) {
    Type superClass = subclass.getGenericSuperclass();
    // A raw superclass has no type arguments to read, so creating the holder without a type
    // argument fails here.
    if (superClass instanceof Class) {
      throw new RuntimeException("Missing type parameter.");
    }
    return $Gson$Types.canonicalize(((ParameterizedType) superClass).getActualTypeArguments()[0]);
  }

  /**
   * Returns the raw class of {@code T}.
   */
  public final Class<? super T> c() {
    return a;
  }

  public final Type e() {
    return b;
  }

  /**
   * Two holders are equal when their canonical types match under $Gson$Types.equals, whichever
   * constructor built them.
   */
  @Override
  public final boolean equals(Object o) {
    return o instanceof a_2
        && $Gson$Types.equals(b, ((a_2<?>) o).b);
  }

  @Override
  public final int hashCode() {
    return c_4;
  }

  @Override
  public final String toString() {
    return $Gson$Types.typeToString(b);
  }
}
