package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

/**
Specifies a relationship between two datatypes. Used to represent the
relationship of the top expression in a predicate.
<p>
The left side has a type and a caster, the right side has a type and
a caster, and the relation is one of the relation types.
*/

final class RelationSpec
{
    /**
     * Checks at parse time that the two types can be cast to a common type and that the relation
     * exists for it. If not, it throws with the two type names.
     */
    RelationSpec(
        int leftType,
        int relationType,
        int rightType
    )
        throws WattExpressionException
    {
        // The fields keep the types as given; only the local copies are remapped below.
        this.leftType = leftType;
        this.rightType = rightType;
        // Types 5 and 6 are compared as type 3 for this check, and the actual relation is left to
        // the object model.
        if (leftType == TypedValue.TYPE_NODE ||
            leftType == TypedValue.TYPE_ATTRIBUTE)
        {
            isModelSpecific = true;
            leftType = TypedValue.TYPE_STRING;
        }
        if (rightType == TypedValue.TYPE_NODE ||
            rightType == TypedValue.TYPE_ATTRIBUTE)
        {
            isModelSpecific = true;
            rightType = TypedValue.TYPE_STRING;
        }
        // Both casters target the same common type, e.g. integer against float yields two float
        // casters.
        leftCaster = Typecaster.getTypecaster(leftType, rightType);
        rightCaster = Typecaster.getTypecaster(rightType, leftType);
        // A null caster means no common type exists, which here happens only for equal types
        // outside the primitive range.
        if (leftCaster == null || rightCaster == null)
        {
            String[] typeArray = new String[2];
            typeArray[0] = TypedValue.getTypeString(leftType);
            typeArray[1] = TypedValue.getTypeString(rightType);
            throw new WattExpressionException(
                XqlExceptionBundle.class,
                XqlExceptionBundle.RSPEC_TYPE_NOT_COMPARABLE,
                "",
                typeArray
            );
        }

        // The relation is chosen by the left caster's result type, which both sides are cast to.
        sourceRelation = Relation.getRelation(
            relationType, leftCaster.getResultType());
        if (sourceRelation == null)
        {
            String[] typeArray = new String[2];
            // The message names the relation and the common type, not the two original operand
            // types.
            typeArray[0] = Relation.getTypeString(relationType);
            typeArray[1] = TypedValue.getTypeString(leftCaster.getResultType());
            throw new WattExpressionException(
                XqlExceptionBundle.class,
                XqlExceptionBundle.RSPEC_RELATION_NOT_DEFINED,
                "",
                typeArray
            );
        }
    }

    /**
     * Non-model relations are cloned for each context, so casters set here do not touch the shared
     * source.
     */
    Relation getRelation(ObjectModel lModel)
    {
        // Model-specific specs ignore sourceRelation and the casters; the object model supplies
        // the relation.
        if (isModelSpecific)
            return lModel.getRelation(this);
        // Cloning keeps per-evaluation casters off the template shared by every call.
        Relation returnRelation = sourceRelation.getClone();
        returnRelation.setLCaster(leftCaster);
        returnRelation.setRCaster(rightCaster);
        return returnRelation;
    }

    /**
     * getRelation hands out clones of this, never this instance.
     */
    Relation        sourceRelation;
    boolean         isModelSpecific;

    // left side of the comparator
    int             leftType;
    Typecaster      leftCaster;

    // right side of the comparator
    int             rightType;
    Typecaster      rightCaster;
}
