/*
 * Feeds rule texts to DSLRulesParser.readFromFile through an in-memory stream and checks two
 * things. A condition without its comparison phrase makes parsing throw
 * StringIndexOutOfBoundsException. Keywords inside other words ("rule" in the import path, "end"
 * in "Weekend", "is" in "Distance") still yield one whole rule.
 */
package com.brivilio.cdc.web.droolsRuleParser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivilio.cdc.web.droolsRuleParser.model.DSLRCondition;
import com.brivilio.cdc.web.droolsRuleParser.model.DSLRRule;
import com.brivilio.cdc.web.droolsRuleParser.model.enums.OperandType;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/**
 * The rules text parser: the texts it refuses, and keywords that stand inside other words.
 */
class DSLRulesParserTest {

    /**
     * Holds one rule with two conditions and two actions. The tests derive their texts with
     * String.replace, so each replaced phrase must stay exactly as written here.
     */
    static final String RULES = "import com.brivilio.cdc.server.data.objects.DroolsData;\n\n"
            + "rule \"Busy\"\n\twhen\n\t\tInbound drop is less than 5\n\t\tState is equal to CLEARED\n\tthen\n"
            + "\t\tActivate QoE Rule \"Video\" by timer 30s\n\t\tLog \"busy\"\nend\n";

    static DSLRulesParser parse(String text) {
        DSLRulesParser parser = new DSLRulesParser();
        parser.readFromFile(new ByteArrayInputStream(text.getBytes()));
        return parser;
    }

    @Test
    void aConditionWithoutAComparisonIsRefused() {
        // "above" removes the whole "is less than" phrase. "State is CLEARED" keeps "is" but drops
        // "equal to"; both are expected to throw.
        assertThrows(StringIndexOutOfBoundsException.class, () -> parse(RULES.replace("Inbound drop is less than 5", "Inbound drop above 5")));
        assertThrows(StringIndexOutOfBoundsException.class, () -> parse(RULES.replace("State is equal to CLEARED", "State is CLEARED")));
    }

    @Test
    void keywordsInsideNamesAndPathsDoNotCutTheRule() {
        DSLRulesParser parser = parse(RULES.replace("server.data.objects", "rules").replace("Busy", "Weekend")
                .replace("Inbound drop is less than 5", "Distance is less than 5"));
        assertEquals(1, parser.getRules().size());
        DSLRRule rule = parser.getRules().get(0);
        assertEquals("Weekend", rule.getName());
        DSLRCondition condition = rule.getDslrConditionList().get(0);
        assertEquals("Distance", condition.getObject());
        assertEquals(OperandType.LESS_THAN, condition.getOperand());
        assertEquals("5", condition.getValue());
        // The two actions are the Activate QoE Rule line and the Log line.
        assertEquals(2, rule.getDslrActionList().size());
    }
}
