/*
 * Generic class over T with no fields or methods of its own.
 */
package si.valrinia.next.mobile.common.misc.structs;

public class SListResponse<T> {
}
