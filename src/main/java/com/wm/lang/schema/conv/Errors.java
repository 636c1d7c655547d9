/*
 * Error codes that converter code reports through the context, each paired with a plain default
 * text. Contractor reports CODE_BUILDER_NOT_FOUND but takes its text from ConverterMessageBundle
 * rather than from here.
 */
package com.wm.lang.schema.conv;

public interface Errors
{
  /**
   * Each code is a distinct CONV-nnn string, so errors can be matched by value.
   */
  final static String CODE_BUILDER_NOT_FOUND = "CONV-001";
  final static String CODE_DUPLICATE_RECORD = "CONV-002";
  final static String CODE_ANGRY_SERVER = "CONV-003";
  final static String CODE_MISSING_ROOT_ELEMENT = "CONV-004";
  final static String CODE_RECURSIVE_TYPES = "CONV-005";
  final static String CODE_DUPLICATE_UNIVERSALNAME = "CONV-006";
  final static String CODE_DUPLICATE_REGISTRATION = "CONV-007";
  final static String CODE_UNSUPPORTED_SCHEMA_FEATURE="CONV-008";

  /**
   * Each MESSAGE_ constant goes with the CODE_ constant of the same suffix.
   */
  final static String MESSAGE_BUILDER_NOT_FOUND = "Record generation error: ";
  final static String MESSAGE_DUPLICATE_RECORD = " - record exists with the same name";
  final static String MESSAGE_ANGRY_SERVER = "Integration Server says - ";
  final static String MESSAGE_MISSING_ROOT_ELEMENT = " - unable to locate the root element";
  final static String MESSAGE_RECURSIVE_TYPES = "Recursive type found";
  final static String MESSAGE_DUPLICATE_UNIVERSALNAME = "UniversalName allready exists";
  final static String MESSAGE_DUPLICATE_REGISTRATION = "Schema type alreadt registered";
  final static String MESSAGE_UNSUPPORTED_SCHEMA_FEATURE = "Unsupported schema feature encountered";
}
