/*
 * Converts between DSLR rule text and an object of imports and rules that can travel as JSON.
 * readFromFile loads the whole text and parse splits it into lines, collecting import names and
 * handing each block from a rule line up to end to parseRule. parseRule uses parseCondition for
 * the lines between when and then, and parseAction for the rest. writeToFile goes the other way,
 * rebuilding the text from the stored condition and action strings, so a read followed by a write
 * keeps each condition and action line as written apart from indentation.
 */
package com.brivilio.cdc.web.droolsRuleParser;

import com.brivilio.cdc.web.droolsRuleParser.model.DSLRCondition;
import com.brivilio.cdc.web.droolsRuleParser.model.DSLRRule;
import com.brivilio.cdc.web.droolsRuleParser.model.actionRules.DSLRAction;
import com.brivilio.cdc.web.droolsRuleParser.model.enums.ActionType;
import com.brivilio.cdc.web.droolsRuleParser.model.enums.OperandType;
import com.brivilio.cdc.web.droolsRuleParser.model.enums.QoERuleActionType;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class DSLRulesParser {

    /**
     * Holds the raw text last read; it has no accessor, so only imports and rules are exposed.
     */
    private String dslr;

    private List<String> imports = new ArrayList<>();
    private List<DSLRRule> rules = new ArrayList<>();

    public void readFromFile(InputStream dslr) {
        try {
            // The whole stream is read as UTF-8 before parsing; if reading fails the trace is
            // printed and the lists keep their current contents.
            this.dslr = IOUtils.toString(dslr, StandardCharsets.UTF_8);
            parse();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Results are appended to the existing lists, so a second read into the same object adds to
     * the first.
     */
    private void parse() {
        String[] lines = dslr.split("\\r?\\n");
        for (int i = 0; i < lines.length; i++) {
            // Any line containing the text import is taken as an import: its second
            // space-separated token, with semicolons removed, is stored, so "import a.b.C;" gives
            // "a.b.C".
            if (lines[i].contains("import")) {
                getImports().add(lines[i].split(" ")[1].replaceAll(";", ""));
            }
            if (lines[i].trim().startsWith("rule")) {
                //need to parse rule
                int startIndex = i;
                int endIndex = i;
                // Advances i to the line whose trimmed text is exactly end; the for loop's
                // increment then moves past it.
                while (!lines[i].trim().equals("end")) {
                    i++;
                }
                endIndex = i;

                // Passing endIndex - 1 leaves the end line out of the range handed to parseRule.
                getRules().add(parseRule(lines, startIndex, endIndex - 1));
            }
        }
    }

    /**
     * Walks from startIndex to endIndex inclusive. For the lines rule "A", when, one condition,
     * then, one action: the first line gives the name, the when branch reads the condition and
     * stops on then, the loop's own increment steps over then, and the last line becomes an
     * action. Any other line outside when..then, such as one between the rule line and when, is
     * also parsed as an action.
     */
    private DSLRRule parseRule(String[] lines, int startIndex, int endIndex) {
        DSLRRule rule = new DSLRRule();
        for (int i = startIndex; i <= endIndex; i++) {
            if (i == startIndex) {
                // The name is the text between the first and last double quote of the rule line.
                rule.setName(lines[i].substring(lines[i].indexOf("\"") + 1, lines[i].lastIndexOf("\"")));
            } else if (lines[i].contains("when")) {
                i++;
                while (!lines[i].contains("then")) {
                    rule.getDslrConditionList().add(parseCondition(lines[i]));
                    i++;
                }
            } else {
                rule.getDslrActionList().add(parseAction(lines[i]));
            }
        }
        return rule;
    }

    /**
     * A line containing activate, in any case, becomes a QoE rule action. It is tested before log,
     * so a line with both words counts as activate, and a line with neither keeps only its action
     * string.
     */
    private DSLRAction parseAction(String string) {
        DSLRAction action = new DSLRAction();
        action.setActionString(string.trim().replaceAll("\t",""));
        if (string.toLowerCase().contains("activate")) {
            action.setActionType(ActionType.QOE_RULE.getStr());
            action.getParamsMap().put("QoEActionType", QoERuleActionType.ACTIVATE.getStr());
            if (string.toLowerCase().contains("by timer ")) {
                //need to set timer calling param
                action.getParamsMap().put("timer", action.getActionString().substring(action.getActionString().toLowerCase().indexOf("by timer ") + 9));
            }
            // The QoE rule name, like the log message below, is the text between the first and
            // last double quote.
            action.getParamsMap().put("QoERuleName", string.substring(string.indexOf("\"") + 1, string.lastIndexOf("\"")));
        } else if (string.toLowerCase().contains("log")) {
            action.setActionType(ActionType.LOG.getStr());
            action.getParamsMap().put("message", string.substring(string.indexOf("\"") + 1, string.lastIndexOf("\"")));
        }
        return action;
    }

    /**
     * Splits a line of the form object is phrase than value, or object is phrase to value. For
     * "\t\tcpu is greater than 80", indexOfIs is 6, so the object is "cpu". " than " is found at
     * 16, so the phrase is "is greater " (up to and including the space before than) and the value
     * is "80".
     */
    private DSLRCondition parseCondition(String string) {
        DSLRCondition condition = new DSLRCondition();
        // Adding 1 steps past the leading space, so indexOfIs points at the i of is; a line
        // without " is " gives 0, and substring(0, -1) then throws
        // StringIndexOutOfBoundsException.
        int indexOfIs = string.indexOf(" is ") + 1;
        String object = string.substring(0, indexOfIs - 1).trim().replaceAll("\t","");
        condition.setObject(object);

        OperandType operandType;
        String value;
        int indexOfThan = string.indexOf(" than ", indexOfIs);
        if (indexOfThan != -1) {
            //comparison operand using operator >/>=/</<=
            String conditionString = string.substring(indexOfIs, indexOfThan + 1);
            operandType = OperandType.convert(conditionString);
            value = string.substring(indexOfThan + 5).trim();
        } else {
            // Without than, the phrase ends before the first " to " after is and the value starts
            // after to, so "x is equal to 5" gives the phrase "is equal " and the value "5".
            int indexOfTo = string.indexOf(" to ", indexOfIs) + 1;
            String conditionString = string.substring(indexOfIs, indexOfTo);
            operandType = OperandType.convert(conditionString);
            value = string.substring(indexOfTo + 2).trim();
        }
        condition.setValue(value);
        condition.setOperand(operandType);
        // The trimmed, tab-free line is kept so that writeToFile can reproduce it verbatim.
        condition.setCondition(string.trim().replaceAll("\t",""));
        return condition;
    }

    public List<String> getImports() {
        return imports;
    }

    public void setImports(List<String> imports) {
        this.imports = imports;
    }

    public List<DSLRRule> getRules() {
        return rules;
    }

    public void setRules(List<DSLRRule> rules) {
        this.rules = rules;
    }

    /**
     * Writes the imports first, then each rule after a blank line, with when and then indented by
     * one tab, conditions and actions by two, and end closing the rule. The writer is not closed
     * here, so the caller must close it to flush the text.
     */
    public void writeToFile(FileWriter fileWriter) throws IOException {
        StringBuilder sb = new StringBuilder();

        for (String importString : getImports()) {
            sb.append("import ").append(importString).append(";").append("\n");
        }

        for (DSLRRule rule : getRules()) {
            sb.append("\n").append("rule ").append("\"").append(rule.getName()).append("\"\n");
            sb.append("\t").append("when\n");
            //conditions
            for (DSLRCondition condition : rule.getDslrConditionList()) {
                sb.append("\t\t").append(condition.getCondition()).append("\n");
            }
            sb.append("\t").append("then\n");
            //actions
            for (DSLRAction action : rule.getDslrActionList()) {
                sb.append("\t\t").append(action.getActionString()).append("\n");
            }
            sb.append("end").append("\n");
        }

        fileWriter.write(sb.toString());
    }
}
