package de.lanritro.integration.util.sax.rulegenerator;

import de.lanritro.integration.util.sax.serializationfw.TypeUtils;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Walks a class by reflection, and recursively the classes its setter and adder methods accept,
 * producing Digester rule wrappers for each element path. genRule pushes an element name onto the
 * PathStack and records a creation rule and an optional set-next rule. It then makes three passes
 * over the public methods: simple and byte-array setters, then adders, then object setters. The
 * Stack of classes holds the types on the current recursion path, which stops a type from being
 * generated inside itself. Results build up in the instance maps across calls, so a second root
 * walked by the same instance mixes into the returned map.
 */
public class RuleGenerator {
    /**
     * Every wrapper kept, in the order it was added.
     */
    private List rules=new Vector();
    
    /**
     * Maps each path string to the RuleContainer holding that path's wrappers; genRule returns
     * this map.
     */
    private Map ruleMap=new Hashtable();
    
    /**
     * Maps each path string to the wrappers already seen there. It is used only for the duplicate
     * check.
     */
    private Map pathRuleMap=new Hashtable();
    /**
     * Duplicates at the same path, as judged by the wrappers' equals, are skipped. New wrappers are also grouped in
     * ruleMap under the current path string.
     */
    private void addToRules(PathStack pstack, List ruleList, RuleWrapper rulew) {
        // The key is PathStack.toString, which keeps only the last two segments. Two deep paths
        // with the same last two names therefore share one entry and deduplicate against each
        // other.
        List pathRules=(List)pathRuleMap.get(pstack.toString());
        if(pathRules==null){
            pathRules=new Vector();
            pathRuleMap.put(pstack.toString(),pathRules);
        }
        if(!pathRules.contains(rulew)){
            pathRules.add(rulew);
            ruleList.add(rulew);
            RuleContainer ruleWrs=(RuleContainer)ruleMap.get(pstack.toString());
            if(ruleWrs==null){
                ruleWrs=new RuleContainer();
                ruleMap.put(pstack.toString(),ruleWrs);
            }
            ruleWrs.addRuleWrapper(pstack.toString(),rulew);
        }
    }

    private String getPropertyName(String s) {
        // Drops the three-letter set or add prefix and lowercases the next letter, so
        // "setFirstName" becomes "firstName". Every caller first checks that the name is longer
        // than three characters.
        String name=String.valueOf(s.charAt(3)).toLowerCase()+s.substring(4);
        return name;
    }
    
    /**
     * Protected so a subclass can supply another creation wrapper for the path.
     */
    protected RuleWrapper getCreationRule(PathStack pstack, Class cl) {
        return new CreateObjectRuleWrapper(pstack.toString(),cl);
    }
    
    public Map genRule(String rootName, Class cl, PathStack pstack, Stack stack, String setNextRule) throws SAXException {
        pstack.push(rootName);
        // Array types get no creation rule. The set-next rule is still added when a method name is
        // given.
        if(!TypeUtils.isArrayType(cl))addToRules(pstack,rules,getCreationRule(pstack,cl));
        if(setNextRule!=null) addToRules(pstack,rules,new SetNextRuleWrapper(pstack.toString(),setNextRule));
        Method[] ms=cl.getMethods();
        
        for(int i=0;i<ms.length;i++){
            genSetters(pstack, ms, i);
        }
        for(int i=0;i<ms.length;i++){
            genAdders(cl, pstack, ms, stack, i);
        }
        for(int i=0;i<ms.length;i++){
            genObjectSetters(cl, pstack, ms, stack, i);
        }
        // Popping restores the caller's path, so sibling properties are generated under the same
        // parent.
        pstack.pop();
        return ruleMap;
    }

    private void genObjectSetters(Class cl, PathStack pstack, Method[] ms, Stack stack, int i) throws SAXException {
        if(ms[i].getName().startsWith("set") && ms[i].getName().length()>3 && ms[i].getParameterTypes().length==1 && !TypeUtils.isSimpleDataType(ms[i].getParameterTypes()[0]) && !TypeUtils.isArrayType(ms[i].getParameterTypes()[0])){
            //if its an object of the type on top of the stack
            if(stack.size()>0 && stack.peek().equals(ms[i].getParameterTypes()[0])){
                // A setter whose parameter is the class directly above on the stack, which is the
                // enclosing type, becomes a set-top rule linking back to the parent instead of
                // recursing.
                addToRules(pstack,rules,new SetTopRuleWrapper(pstack.toString(),ms[i].getName()));
            }else{
                // The current class is pushed before recursing, so the child sees it on top. The
                // contains check then skips any type already on the path, which stops cycles such
                // as A holding B holding A, and also a class holding itself.
                stack.push(cl);
                if(!stack.contains(ms[i].getParameterTypes()[0])){
                    genRule(getPropertyName(ms[i].getName()),ms[i].getParameterTypes()[0],pstack,stack,ms[i].getName());
                }
                stack.pop();
            }           
        }
    }

    private void genAdders(Class cl, PathStack pstack, Method[] ms, Stack stack, int i) throws SAXException {
        if(ms[i].getName().startsWith("add") && ms[i].getName().length()>3&& ms[i].getParameterTypes().length==1 && !TypeUtils.isSimpleDataType(ms[i].getParameterTypes()[0])){
            // An adder whose parameter is the parent type on top of the stack generates nothing,
            // not even a set-top rule.
            if(stack.size()>0 && stack.peek().equals(ms[i].getParameterTypes()[0])){
                //type is on top of the stack: nothing to generate
            }else{
                stack.push(cl);
                if(!stack.contains(ms[i].getParameterTypes()[0])){
                    genRule(getPropertyName(ms[i].getName()),ms[i].getParameterTypes()[0],pstack,stack,ms[i].getName());
                }
                stack.pop();
            }           
        }
    }

    private void genSetters(PathStack pstack, Method[] ms, int i) throws SAXException {
        if(ms[i].getName().startsWith("set") && ms[i].getName().length()>3 && ms[i].getParameterTypes().length==1){
            String name=getPropertyName(ms[i].getName());
            if(TypeUtils.isSimpleDataType(ms[i].getParameterTypes()[0])){
                addToRules(pstack,rules,new BeanPropertySetterRuleWrapper(name,name));
            }
            if(ms[i].getParameterTypes()[0].equals(byte[].class)){
                pstack.push(name);
                addToRules(pstack,rules,new DecodeRuleWrapper(pstack.toString(),ms[i].getName()));
                pstack.pop();
            }
        }
    }
    
}
