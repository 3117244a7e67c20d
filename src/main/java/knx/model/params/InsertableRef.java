/*
 * Pairs a section type with its parsed condition, collected until the model ends.
 */
package knx.model.params;

import expression.Expression;

class InsertableRef {
  String type;
  Expression condition;
}
