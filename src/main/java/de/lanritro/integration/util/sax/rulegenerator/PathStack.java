package de.lanritro.integration.util.sax.rulegenerator;

import java.util.Stack;

public class PathStack {
    private Stack stack=new Stack();
    public void push(String s){
        stack.push(s);
    }
    
    public String pop(){
        return (String)stack.pop();
    }
    public String toString(){
        String path="";
        if(stack.size()==1){
            return "*/"+stack.peek();
        }else if(stack.size()>1){
            // Pops the top two segments to read the second one, then pushes them back in their old
            // order, so the stack is unchanged.
            String s1=(String)stack.pop();
            String s2=(String)stack.pop();
            stack.push(s2);
            stack.push(s1);
            return "*/"+s2+"/"+s1;
        }else{
            //size==0
            return path;
        }   
    }
}
